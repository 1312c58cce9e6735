/*
 * Downloads the APK named by the intent's apkurl into a .tmp file and resumes from the file's
 * current length with an HTTP Range request. When complete, the file is renamed to .apk and
 * installed. loadFlag chooses which notification (update or push) and which stored total length
 * are used; push entries are keyed by the current game name. The version extra picks the mode: 0
 * reuses an existing .apk or resumes the .tmp, 1 deletes both and starts over, and any other value
 * only shows an up-to-date message. Results go out with loadFlag, and the apk path once the
 * arguments are valid.
 */
package com.solvefen.push.tool.task;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.View;

import com.solvefen.push.tool.core.UpdateNotification;
import com.solvefen.push.tool.core.Updater;
import com.solvefen.push.tool.utils.DataSaver;
import com.solvefen.push.tool.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 
 * 
 * 作用：下载app apk文件（支持从临时文件断点续传），下载完成后安装；
 * 
 */
public class DownloadFileTask extends BasicTask{
	
	public static final String TASK_ACTION = "download_file_action";
	
	
	private String suffix_tmp = ".tmp";
	private String suffix_apk = ".apk";
	
	/**
	 * Hides the progress bar, shows the completion text, reports stat "4" with the check code and
	 * type, then installs the file. For a flag that is neither update nor push, no notification
	 * changes and type stays empty.
	 */
	private void success(Context context, String path, int loadFlag) {
		UpdateNotification updateNotification = null;
		String type = "";
		if(loadFlag == UpdateNotification.UpdateFlag){
			updateNotification = Updater.UpdaterViewManager.getUpdateNotification();
			type = "update";
		}else if(loadFlag == UpdateNotification.PushFlag){
			updateNotification = Updater.UpdaterViewManager.getPushNotification();
			type = "push";
		}
		if (updateNotification != null){
			updateNotification.setProgressVisible(false);
			updateNotification.setContent("下载完成", View.INVISIBLE);
			updateNotification.sendNotify();

		}
		Log.e("DownloadFileTask", "----------DownloadFileTask success");
		Updater.get().uploadStats("4", DataSaver.getCheckCode(context,""), type);
		FileUtils.installFile(context, path);
	}

	/**
	 * Cancels all three notifications, whichever flag failed, so no stale progress bar stays on
	 * screen.
	 */
	private void fail() {
		UpdateNotification updateNotification = Updater.UpdaterViewManager.getUpdateNotification();
		if (updateNotification != null)
			updateNotification.cancel();
		updateNotification = Updater.UpdaterViewManager.getPushNotification();
		if (updateNotification != null)
			updateNotification.cancel();
		updateNotification = Updater.UpdaterViewManager.getPushTextNotification();
		if (updateNotification != null)
			updateNotification.cancel();
	}

	/**
	 * Shows the already-latest message on the notification that matches loadFlag; it is used when
	 * version is neither 0 nor 1.
	 */
	private void versionLowerProm(int loadFlag) {
		UpdateNotification updateNotification = null;
		if(loadFlag == UpdateNotification.UpdateFlag){
			updateNotification = Updater.UpdaterViewManager.getUpdateNotification();
		}else if(loadFlag == UpdateNotification.PushFlag){
			updateNotification = Updater.UpdaterViewManager.getPushNotification();
		}
		if (updateNotification != null){
			updateNotification.setProgressVisible(false);
			updateNotification.setContent("版本已经是最新的啦", View.INVISIBLE);
			updateNotification.sendNotify();
		}
	}

	@Override
	protected void performExecute(Intent intent, Context context, ResultReceiver receiver) {

		Bundle bundle = new Bundle();
		
		String apkUrl = intent.getStringExtra("apkurl");
		int version = intent.getIntExtra("version", 0);
		// A missing loadFlag reads as 0, which the argument check below rejects.
		int loadFlag = intent.getIntExtra("loadFlag", 0);
		bundle.putInt("loadFlag", loadFlag);

		boolean isShowProgress = true;
		UpdateNotification updateNotification = null;
		if(loadFlag == UpdateNotification.UpdateFlag){
			updateNotification = Updater.UpdaterViewManager.getUpdateNotification();
			isShowProgress = DataSaver.getUpdateShowProgress(context,true);
		}else if(loadFlag == UpdateNotification.PushFlag){
			String currentGN = DataSaver.getPushCurrGameName(context, "");
			Log.e("DownloadFileTask", "---------DownloadFileTask currentGN="+currentGN);
			updateNotification = Updater.UpdaterViewManager.getPushNotification();
			isShowProgress = DataSaver.getPushShowProgress(context,currentGN,true);
		}

		
		File tmpFile; //含文件名的完整路径的临时文件(.tmp，正在下载但可能不完整)
		File apkFile; //含文件名的完整路径的最终文件(.apk，已下载完成)

		boolean success = false;
		
		// If storage is unavailable, the URL is empty, or loadFlag is 0, the task fails with a
		// bundle holding only loadFlag.
		if (FileUtils.isMediaAvailable() && apkUrl != null && !apkUrl.equals("") && loadFlag != 0) {

			File path = new File(FileUtils.ROOT + FileUtils.UpdaterDirName);
			path.mkdirs();
			// Both names come from the same URL, so the rename always moves the .tmp onto the
			// matching .apk.
			tmpFile = new File(FileUtils.getNameFromUrl(apkUrl, suffix_tmp)); //根据url 生成文件名
			apkFile = new File(FileUtils.getNameFromUrl(apkUrl, suffix_apk));
			bundle.putString("path", apkFile.getAbsolutePath());

			Log.e("Downloading file", "----path: tmpFile:" + tmpFile);
			

			// Range is the byte offset to request and to seek to in the .tmp file.
			long range = 0L; //RandomAccessFile.seek方法的参数: DO NOT set the range bigger than the sum of the file length;
			// -1 means the total length is unknown.
			long fileLength = -1; //最大值
			HttpURLConnection conn = null;
			InputStream in = null;
			RandomAccessFile output = null;
			Log.e("Downloading file", "------versionIncreased44="+version);
			try {
				if(version == 0)//无操作
				{
					if (apkFile != null && apkFile.exists()) {//已下载完成的apk安装包
						//当存在已经下载的最新apk文件时候
						success(context, apkFile.getAbsolutePath(), loadFlag);
						sendUpdate(RESULT_OK, bundle);
						return;
					} else if (tmpFile != null && tmpFile.exists()) {
						if(loadFlag == UpdateNotification.UpdateFlag){
							fileLength = DataSaver.getUpdateSumFileLength(context,-1);
						}else if(loadFlag == UpdateNotification.PushFlag){
							String currentGN = DataSaver.getPushCurrGameName(context, "");
							Log.e("DownloadFileTask", "---------DownloadFileTask currentGN="+currentGN);
							fileLength = DataSaver.getPushSumFileLength(context,currentGN,-1);
						}
						// Bytes already on disk. Example: saved total 1000 and a 400-byte .tmp
						// give range 400, and the request asks for bytes=400-.
						range = tmpFile.length();

						// A .tmp as long as the saved total is complete and only needs renaming.
						// If the rename fails, control falls through to a new request from that
						// offset.
						if (range == fileLength) {//已下载的完整临时文件
							if (tmpFile.renameTo(apkFile)) {
								// 下载成功(.tmp -> .apk)
								success(context, apkFile.getAbsolutePath(),loadFlag);
								sendUpdate(RESULT_OK, bundle);
								return;
							}
						}else if(range > fileLength && fileLength != -1){//range > fileLength
							// DO NOT set the range bigger than the sum of the file length;
							Log.e("Download file", "range > fileLength  fileLength=" + fileLength);
							// A .tmp longer than the saved total cannot be resumed, so it is
							// deleted and the download restarts from 0. Example: total 1000 and
							// file 1200. The fileLength != -1 guard keeps an unknown total from
							// triggering this.
							tmpFile.delete();
							range = 0;
						}
					}
				}
				else if(version == 1){//整包升级:直接删除tmp包和完整apk包，下载最新；
					// Full re-download: range stays 0, so the request below fetches the whole
					// file.
					tmpFile.delete();
					apkFile.delete();
				}
				else{
					// Any version other than 0 or 1, including negative values, ends with
					// RESULT_OK and downloads nothing.
					versionLowerProm(loadFlag);
					sendUpdate(RESULT_OK, bundle);
					return;
				}
				
				

				// On a first download fileLength is still -1 at this point.
				if (updateNotification != null && isShowProgress){
					updateNotification.setProgressVisible(true);
					updateNotification.setProgress(range, fileLength);
				}
				//以下为继续下载apk文件

				URL url = new URL(apkUrl);
				conn = (HttpURLConnection)url.openConnection();
				conn.setConnectTimeout(45 * 1000);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("Range", "bytes=" + range + "-");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.connect();

				// A 200 reply means the server ignored Range and is sending the whole file, so the
				// old .tmp is dropped and writing starts at offset 0.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {//服务器忽略Range、返回整个文件时，从头写入
					tmpFile.delete();
					range = 0;
				}
				int contentLength = conn.getContentLength();
				// Example: range 400 and Content-Length 600 give 1000. Without a length (chunked
				// transfer) the total is recorded as -1.
				fileLength = contentLength == -1 ? -1 : range + contentLength;//文件长度 = 原长度 + 剩余长度；没有长度（分块传输）时为-1

				// The total is saved before the body is read, so a run killed midway can later be
				// checked at the range == fileLength test.
				if(loadFlag == UpdateNotification.UpdateFlag){
					DataSaver.saveUpdateSumFileLength(context,fileLength);
				}else if(loadFlag == UpdateNotification.PushFlag){
					String currentGN = DataSaver.getPushCurrGameName(context, "");
					Log.e("DownloadFileTask", "---------DownloadFileTask currentGN="+currentGN);
					DataSaver.savePushSumFileLength(context,currentGN,fileLength);
				}

				// Same status code as the one checked above; only 206 or 200 lead to writing.
				int resultCode = conn.getResponseCode();

				if (resultCode == HttpURLConnection.HTTP_PARTIAL || resultCode == HttpURLConnection.HTTP_OK)
				{
					in = conn.getInputStream();
					byte[] bytes = new byte[4096];//4KB
					// "rw" creates the file if it is missing, and seek(range) places new bytes
					// right after the ones already there.
					output = new RandomAccessFile(tmpFile, "rw");
					output.seek(range);
					int length = 0;
					// Progress refreshes every 20 reads, which is at most 80 KB with the 4 KB
					// buffer.
					int count = 0; //每读取20次刷新一次进度
					while ((length = in.read(bytes)) != -1)
					{
						// Cancellation is checked once per chunk. Breaking out keeps the partial
						// .tmp on disk for a later resume.
						if (isCancelled()){  //isCancelled()用于判断是否取消Download
							success = false;
							break;
						}

						output.write(bytes, 0, length);
						range += length;
						count++;
						if (count % 20 == 0) {
							count = 0;
							if (updateNotification != null)
								updateNotification.setProgress(range, fileLength);
						}
					}

					// Closed before the rename; the finally block closes it again on the other
					// paths.
					output.close();

					// && binds tighter than ||, so this means: either range equals fileLength, or
					// the length is unknown and the task was not cancelled. The rename must also
					// succeed. Example: known total 1000 with range 400 after a cancel fails here.
					if ((range == fileLength || fileLength == -1 && !isCancelled()) && tmpFile.renameTo(apkFile)) {//ok
						Log.e("Download file", "--------loading:curr:" + range + " sum:" + fileLength);
						success = true;
						// success from success downaload file(.tmp -> .apk)
						success(context, apkFile.getAbsolutePath(), loadFlag);
						sendUpdate(RESULT_OK, bundle);
						return;
					} else {
						success = false;//fail
					}
				} else {
					Log.e("Download file", "-----resultCode error:" + resultCode);
					success = false;//fail
				}

			} catch (Exception e) {
				// Any exception, such as a bad URL, a timeout or an I/O error, leads to the
				// failure path. The .tmp stays on disk.
				success = false;
			} finally {
				try {
					if (output != null)
						output.close();
					if (in != null)
						in.close();
				} catch (IOException e) {
				}
				if (conn != null)
					conn.disconnect();
			}
		} else {
			Log.e("DownloadFileTask", "---------参数错误");
			sendUpdate(RESULT_FAIL, bundle);
			return;
		}

		// Every successful path returns earlier, so reaching here with success false cancels the
		// notifications and reports RESULT_FAIL.
		if (!success) {
			fail();
			sendUpdate(RESULT_FAIL,bundle);
		}
		
	}

	@Override
	public void savePending(Context context, Intent intent) {
		// Stores the three extras so that getPending can rebuild the same download; commit writes
		// synchronously.
		SharedPreferences.Editor e = context.getSharedPreferences(TASK_ACTION, Context.MODE_PRIVATE).edit();
		e.putBoolean("pending", true);
		e.putString("apkurl", intent.getStringExtra("apkurl"));
		e.putInt("version", intent.getIntExtra("version", 0));
		e.putInt("loadFlag", intent.getIntExtra("loadFlag", 0));
		e.commit();
	}
	
	@Override
	public Intent getPending(Context context) {
		// The rebuilt intent targets NetworkRequest with this action. The pending flag is cleared
		// as it is read, so a saved download resumes once; null means nothing was pending.
		Intent intent = new Intent(context,NetworkRequest.class);
		intent.setAction(TASK_ACTION);
		SharedPreferences pref = context.getSharedPreferences(TASK_ACTION, Context.MODE_PRIVATE);
		boolean pending = pref.getBoolean("pending", false);
		if(pending){
			
			intent.putExtra("apkurl", pref.getString("apkurl", ""));
			intent.putExtra("version", pref.getInt("version", 0));
			intent.putExtra("loadFlag", pref.getInt("loadFlag", 0));
			
			pref.edit().putBoolean("pending", false).commit();
		
		}else{
			intent = null;
		}
		
		return intent;
	}
}
