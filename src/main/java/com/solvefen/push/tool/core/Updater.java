/*
 * A lazily created singleton whose context must be set by changeContext before downloadFile or
 * uploadStats, which both use it. downloadFile only packs the url, version and load flag into an
 * intent for NetworkRequest, which runs the download task. uploadStats sends a GET on a new thread
 * and only logs the response code. UpdaterViewManager keeps the latest notification of each kind,
 * with ids 1, 2 and 3.
 */
package com.solvefen.push.tool.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.solvefen.push.tool.task.DownloadFileTask;
import com.solvefen.push.tool.task.NetworkRequest;
import com.solvefen.push.tool.utils.R_util;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Starts downloads through NetworkRequest and reports stats to the push server, whose address is
 * the string resource push_server_url.
 */
public class Updater {
	private static Updater instance = null;
	private Context mContext;

	public static Updater get() {
		if (instance == null) {
			instance = new Updater();
		}
		return instance;
	}

	public void changeContext(Context context) {
		mContext = context;
	}

	public void downloadFile(String apkUrl, int version, int loadFlag) {
		Intent intent = new Intent(mContext, NetworkRequest.class);
		intent.setAction(DownloadFileTask.TASK_ACTION);
		intent.putExtra("apkurl", apkUrl);
		intent.putExtra("version", version);
		intent.putExtra("loadFlag", loadFlag);
		mContext.startService(intent);
	}

	/**
	 * Sends the stat ("1" download started, "4" download done) of the update or push to the push
	 * server, on a thread of its own.
	 */
	public void uploadStats(final String stat, final String checkCode, final String type) {
		// Resolved here on the caller's thread; the worker gets only the string.
		final String server = mContext.getString(R_util.instance(mContext).getIdentifier("push_server_url", "string"));
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// String.valueOf turns a null checkCode or type into the text null, but a null
					// stat makes encode throw inside the thread, where it is only logged. Example:
					// stat 1, checkCode a b, type 2 gives ?stat=1&checkcode=a+b&type=2.
					URL url = new URL(server + "/stats?stat=" + URLEncoder.encode(stat, "UTF-8") + "&checkcode="
							+ URLEncoder.encode(String.valueOf(checkCode), "UTF-8") + "&type=" + URLEncoder.encode(String.valueOf(type), "UTF-8"));
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					// Only connecting is bounded at 45 s; no read timeout is set, so
					// getResponseCode can wait on a slow reply.
					conn.setConnectTimeout(45 * 1000);
					Log.e("Updater", "------uploadStats " + stat + " " + type + " response=" + conn.getResponseCode());
					conn.disconnect();
				} catch (Exception e) {
					Log.e("Updater", "------uploadStats failed: " + e);
				}
			}
		}).start();
	}

	/**
	 * Creates and keeps the update, push and push text notifications, one of each at a time.
	 */
	public static class UpdaterViewManager {
		private static UpdateNotification updateNotification = null;
		private static UpdateNotification pushNotification = null;
		private static UpdateNotification pushTextNotification = null;

		public static UpdateNotification getUpdateNotification(Context context, Bitmap bitmap, String title, String content, int flag) {
			// Each call keeps a new object; reusing id 1 makes posting it replace the earlier
			// notification in the status bar.
			updateNotification = new UpdateNotification(context, 1, bitmap, title, content, flag);
			return updateNotification;
		}

		public static UpdateNotification getUpdateNotification() {
			return updateNotification;
		}

		public static UpdateNotification getPushNotification(Context context, Bitmap bitmap, String title, String content, int flag) {
			pushNotification = new UpdateNotification(context, 2, bitmap, title, content, flag);
			return pushNotification;
		}

		public static UpdateNotification getPushNotification() {
			return pushNotification;
		}

		public static UpdateNotification getPushTextNotification(Context context, Bitmap bitmap, String title, String content, int flag) {
			pushTextNotification = new UpdateNotification(context, 3, bitmap, title, content, flag);
			return pushTextNotification;
		}

		public static UpdateNotification getPushTextNotification() {
			return pushTextNotification;
		}
	}
}
