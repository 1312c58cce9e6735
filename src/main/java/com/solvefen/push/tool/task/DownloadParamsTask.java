/*
 * Acts on request parameters already stored in DataSaver. It downloads the update and push icons
 * to local files and saves their paths, which are null on failure. If an update URL exists, it
 * either sends RESULT_UPDATE with the icon path to the receiver (detect flag 1) or posts an update
 * notification (0). It then handles push by stored type: 1 posts a text notification, 0 posts a
 * download notification only when the APK is not installed, and any other value resets the type to
 * -1. Every run ends with RESULT_OK.
 */
package com.solvefen.push.tool.task;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.View;

import com.solvefen.push.tool.core.UpdateNotification;
import com.solvefen.push.tool.core.Updater;
import com.solvefen.push.tool.utils.DataSaver;
import com.solvefen.push.tool.utils.FileUtils;
import com.solvefen.push.tool.utils.R_util;

import java.io.InputStream;
import java.net.URL;

/**
 * 
 * 作用：用于处理接口request请求数据（如是否更新、是否在用户面前出现等；如果有相关的icon参数，则下载至本地）的返回参数
 * 
 * 备注：数据为空的默认为本地数据；如果网络断开不可以；
 * 
 */
public class DownloadParamsTask extends BasicTask {

	public static final String TASK_ACTION = "download_data_action";

	private String updateBitmapPath;
	private String pushBitmapPath;
	/**
	 * Read again from DataSaver on every run, with a default of 0.
	 */
	private int notifFlag;//操作行为标识符：1为飘窗展示；0为提示栏展示；

	/**
	 * Returns null for a null or empty URL or on any exception, and callers then fall back to the
	 * launcher icon. The bitmap is saved under the given title.
	 */
	private String downloadIcon(Context context, String title,
			String iconUrl) {
		String path = null;
		if (null != iconUrl && !iconUrl.equals("")) {
			try {
				URL url = new URL(iconUrl);
				InputStream is = (InputStream) url.getContent();
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				is.close();

				path = FileUtils.saveBitmap(context, title, bitmap);
				bitmap.recycle();

			} catch (Exception e) {
				e.printStackTrace();
				path = null;
			}
		}
		return path;
	}

	@Override
	protected void performExecute(Intent intent, Context context,
			ResultReceiver receiver) {
		
		Bundle bundle = new Bundle();

		notifFlag = DataSaver.getDetectFlag(context, 0);
		
		
		/*更新栏处理*/
		updateBitmapPath = downloadIcon(context,
				DataSaver.getUpdateTitle(context,""), DataSaver.getUpdateIconUrl(context,""));
		
		// CheckKilledDownloads later reads this path as its notification icon.
		DataSaver.saveUpdateIconPath(context, updateBitmapPath);
		
		String currentGN = DataSaver.getPushCurrGameName(context, "");
		Log.e("DownloadParamsTask", "-------DownloadParamsTask push currentGN="+currentGN);
		
		/*推送栏处理*/
		pushBitmapPath = downloadIcon(context,
				DataSaver.getPushTitle(context,currentGN,""), DataSaver.getPushIconUrl(context,currentGN,""));
		
		DataSaver.savePushIconPath(context,currentGN,pushBitmapPath);

		String updateApkUrl = DataSaver.getUpdateApkUrl(context,"");
		String pushApkUrl = DataSaver.getPushApkUrl(context,currentGN,"");		
		
		/*首先处理更新消息*/
		if (updateApkUrl != null && !updateApkUrl.equals("")) {
			String title = DataSaver.getUpdateTitle(context,"");
			String content = DataSaver.getUpdateContent(context,"");
			Bitmap bitmap;
			if(null != updateBitmapPath){
				bitmap = BitmapFactory.decodeFile(updateBitmapPath);
			}else{
				bitmap = BitmapFactory.decodeResource(context.getResources(), R_util.instance(context).getDrawable("ic_launcher"));	
			}
			
			//1 飘窗展示	0 提示栏展示
			if(notifFlag == 1){
				
				// Here the notification is only created, not posted. The receiver gets
				// RESULT_UPDATE with the icon path, and it gets RESULT_OK later with the same
				// bundle.
				Updater.UpdaterViewManager.getUpdateNotification(context, bitmap, title, content,  UpdateNotification.UpdateFlag);
				
				
				bundle.putString("bitmap", updateBitmapPath);
				sendUpdate(RESULT_UPDATE, bundle);

			}else if(notifFlag == 0){
				//显示提示栏
				UpdateNotification updateNotification = Updater.UpdaterViewManager.getUpdateNotification(context, bitmap, title, content,  UpdateNotification.UpdateFlag);
				// Cancelling first makes sendNotify post the notification afresh instead of
				// updating an old one.
				updateNotification.cancel();
				updateNotification.sendNotify();
			}
		}
		
		
		// The -1 default sends a missing type into the error branch.
		int pushType = DataSaver.getPushType(context,currentGN,-1);
		String pushTitle = DataSaver.getPushTitle(context,currentGN,"");
		String pushContent = DataSaver.getPushContent(context,currentGN,"");
		Bitmap bitmap;
		if ( null != pushBitmapPath ) {
			bitmap = BitmapFactory.decodeFile(pushBitmapPath);
        } else {
    		bitmap = BitmapFactory.decodeResource(context.getResources(), R_util.instance(context).getDrawable("ic_launcher"));	
		}
		
		//1 文本展示	0为升级包通知
		if(pushType == 1){
			
			UpdateNotification updateNotification = Updater.UpdaterViewManager.getPushTextNotification(context, bitmap, pushTitle, pushContent,  UpdateNotification.PushFlag);
			updateNotification.cancel();
			updateNotification.setContent(pushContent, View.INVISIBLE);
			updateNotification.sendNotify();
		}else if(pushType == 0){
			
			/*
			 * 升级包push已安装时不显示提示
			 */
			boolean isExist = true;
			// isExist starts true, so an empty push URL never shows a download notification.
			if(pushApkUrl != null && !pushApkUrl.equals("")){
				String pushSaveName = FileUtils.getNameFromUrl(pushApkUrl,".apk");
				isExist = FileUtils.isApkInstalled(context, pushSaveName);
			}
			if(!isExist){
				
				//显示提示栏
				UpdateNotification updateNotification = Updater.UpdaterViewManager.getPushNotification(context, bitmap, pushTitle, pushContent,  UpdateNotification.PushFlag);
				updateNotification.cancel();
				updateNotification.setContent(pushContent, View.VISIBLE);
				updateNotification.sendNotify();
			}
		}else{
			Log.e("DownloadParamsTask", "-----DownloadParamsTask error state");
			// An unknown type is stored as -1, so later runs take this same branch until new
			// parameters arrive.
			DataSaver.savePushType(context,currentGN,-1);
		}
		
		sendUpdate(RESULT_OK, bundle);
	
	}

	@Override
	public void savePending(Context context, Intent intent) {
		SharedPreferences.Editor e = context.getSharedPreferences(TASK_ACTION, Context.MODE_PRIVATE).edit();
		// No extras are saved, because the task reads all its input from DataSaver when it runs.
		e.putBoolean("pending", true);
		e.commit();
	}

	@Override
	public Intent getPending(Context context) {
		Intent intent = new Intent(context,NetworkRequest.class);
		intent.setAction(TASK_ACTION);
		SharedPreferences pref = context.getSharedPreferences(TASK_ACTION, Context.MODE_PRIVATE);
		boolean pending = pref.getBoolean("pending", false);
		if(pending){
			pref.edit().putBoolean("pending", false).commit();
		}else{
			intent = null;
		}

		return intent;
	}
}
