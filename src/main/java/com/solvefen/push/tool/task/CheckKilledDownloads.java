/*
 * Restarts downloads that were cut off, for the update package and then for the current push
 * game's package. Each branch turns the saved APK URL into its .tmp path. When that file exists
 * and the device is on Wi-Fi, it rebuilds the progress notification from the saved title, content
 * and icon. It then asks Updater to download again with the saved version-increase value. The two
 * branches are independent, so one run can restart both. This task keeps no pending state.
 */
package com.solvefen.push.tool.task;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.ResultReceiver;
import android.util.Log;

import com.solvefen.push.tool.core.UpdateNotification;
import com.solvefen.push.tool.core.Updater;
import com.solvefen.push.tool.utils.DataSaver;
import com.solvefen.push.tool.utils.FileUtils;
import com.solvefen.push.tool.utils.NetworkUtils;
import com.solvefen.push.tool.utils.R_util;

import java.io.File;

/**
 * 
 * 作用：在wifi网络状态下，用于检测和启动被杀后的下载任务
 * 
 * 备注：只支持wifi网络，不支持gprs网络；这里不设置提示框，直接用提示栏替代展示提示内容和进度条；
 * 
 */
public class CheckKilledDownloads  extends BasicTask {

	public static final String TASK_ACTION = "check_killed_downloads_task";
	
	

	@Override
	protected void performExecute(Intent intent, Context context, ResultReceiver receiver) {
		Log.e("CheckKilledDownloads", "------CheckKilledDownloads Task");
		
		//升级
		boolean apkIsExist = true;
		String updateApkUrl = DataSaver.getUpdateApkUrl(context,"");
		// The .tmp name is where DownloadFileTask writes a partial download; if it still exists,
		// the download never reached the rename to .apk.
		String updateSaveName = FileUtils.getNameFromUrl(updateApkUrl,".tmp");
		try{
			File file = new File(updateSaveName);
			apkIsExist = file.exists();
		}catch (Exception e) {
			apkIsExist = false;
			Log.e("CheckKilledDownloads", "------CheckKilledDownloads update Exception = "+e.getMessage());
		}
		// Wi-Fi is required on top of the general connectivity check that BasicTask.execute
		// already did.
		if (apkIsExist && NetworkUtils.isWiFi(context)) {
			Log.e("CheckKilledDownloads", "------CheckKilledDownloads Update Task");
			String title = DataSaver.getUpdateTitle(context,"");
			String content = DataSaver.getUpdateContent(context,"");
			Bitmap bitmap;
			// A null default means that, when no icon was saved, the launcher drawable is used
			// instead.
			String iconPath = DataSaver.getUpdateIconPath(context,null);
			if(null != iconPath){
				bitmap = BitmapFactory.decodeFile(iconPath);
			}else{
				bitmap = BitmapFactory.decodeResource(context.getResources(), R_util.instance(context).getDrawable("ic_launcher"));	
			}
			// The notification is registered with the view manager before the download starts,
			// because DownloadFileTask only shows progress on a notification it can fetch from
			// there.
			Updater.UpdaterViewManager.getUpdateNotification(context, bitmap, title, content,  UpdateNotification.UpdateFlag);
			Updater.get().downloadFile(DataSaver.getUpdateApkUrl(context,""), DataSaver.getUpdateVersionIcreased(context), UpdateNotification.UpdateFlag);
		}
		
		//推送
		String currentGN = DataSaver.getPushCurrGameName(context, "");
		Log.e("CheckKilledDownloads", "------CheckKilledDownloads currentGN="+currentGN);
		String pushApkUrl = DataSaver.getPushApkUrl(context,currentGN,"");
		String pushSaveName = FileUtils.getNameFromUrl(pushApkUrl,".tmp");
		try{
			File file = new File(pushSaveName);
			// The flag from the update branch is overwritten here, so the push decision depends
			// only on the push .tmp file.
			apkIsExist = file.exists();
		}catch (Exception e) {
			apkIsExist = false;
			Log.e("CheckKilledDownloads", "------CheckKilledDownloads push Exception = "+e.getMessage());
		}
		if (apkIsExist && NetworkUtils.isWiFi(context)) {
			Log.e("CheckKilledDownloads", "------CheckKilledDownloads Push Task");
			String title = DataSaver.getPushTitle(context,currentGN,"");
			String content = DataSaver.getPushContent(context,currentGN,"");
			Bitmap bitmap;
			String iconPath = DataSaver.getPushIconPath(context,currentGN,null);
			if(null != iconPath){
				bitmap = BitmapFactory.decodeFile(iconPath);
			}else{
				bitmap = BitmapFactory.decodeResource(context.getResources(), R_util.instance(context).getDrawable("ic_launcher"));	
			}
			Updater.UpdaterViewManager.getPushNotification(context, bitmap, title, content,  UpdateNotification.PushFlag);
			Updater.get().downloadFile(DataSaver.getPushApkUrl(context,currentGN,""), DataSaver.getPushVersionIcreased(context,currentGN), UpdateNotification.PushFlag);
		}
	}
	
	/**
	 * Nothing is saved, and getPending always returns null, so this task is never queued for
	 * later.
	 */
	@Override
	public void savePending(Context context, Intent intent) {
		
	}
	
	@Override
	public Intent getPending(Context context) {
		return null;
	}

}
