/*
 * Runs when the user taps the update or push notification, as chosen by update_flag. It reads the
 * version-increase value and APK URL from DataSaver and switches that notification to a
 * downloading message. When versionIncreased is not negative, it records the current product
 * version as the loaded one. It then starts the download through Updater and reports stat "1". It
 * answers RESULT_OK right away, because the download's own result arrives separately.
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

/**
 * 作用：当用户点击提示信息栏时执行，开始下载对应的apk并上报统计；
 * 
 */
public class FromNotifTask extends BasicTask {

	public static final String TASK_ACTION = "from_notification_action";
	
	@Override
	protected void performExecute(Intent intent, Context context,ResultReceiver receiver) {
		// A flag that matches neither branch leaves apkUrl and type null and version 0, and those
		// values are still passed on below.
		int updateFlag = intent.getIntExtra("update_flag",0);
	
		int versionIncreased = 0;
		String apkUrl = null;
		String type = null;
		
		if(updateFlag == UpdateNotification.UpdateFlag){
			versionIncreased = DataSaver.getUpdateVersionIcreased(context);
			apkUrl = DataSaver.getUpdateApkUrl(context,"");
			type = "update";
			
			//显示提示栏反馈UI
			UpdateNotification updateNotification = Updater.UpdaterViewManager.getUpdateNotification();
			if(updateNotification != null){
				updateNotification.setContent("下载中...", View.INVISIBLE);
				updateNotification.sendNotify();
			}
			// Skipped for a negative value, so the loaded version is left as it was.
			if(versionIncreased >= 0){
				String currProVersion = DataSaver.getUpdateCurrProductVersion(context,"0");
				DataSaver.saveUpdateLoadProductVersion(context,currProVersion);
			}
		}else if(updateFlag == UpdateNotification.PushFlag){
			
			String currentGN = DataSaver.getPushCurrGameName(context, "");
			versionIncreased = DataSaver.getPushVersionIcreased(context,currentGN);
			apkUrl = DataSaver.getPushApkUrl(context,currentGN,"");
			type = "push";
			
			Log.e("FromNotifTask", "---------FromNotifTask push111---->versionIncreased = "+versionIncreased);
			
			//显示提示栏反馈UI
			UpdateNotification updateNotification = Updater.UpdaterViewManager.getPushNotification();
			if(updateNotification != null){
				Log.e("FromNotifTask", "---------FromNotifTask push222---->");
				updateNotification.setContent("下载中...", View.INVISIBLE);
				updateNotification.sendNotify();
			}
			if(versionIncreased >= 0){
				String currProVersion = DataSaver.getPushCurrProductVersion(context,currentGN,"0");
				DataSaver.savePushLoadProductVersion(context,currentGN,currProVersion);
			}
		}

		// The flag is passed through unchanged, so the download updates the same notification
		// family that was tapped.
		Updater.get().downloadFile(apkUrl, versionIncreased, updateFlag);
		
		Updater.get().uploadStats("1", DataSaver.getCheckCode(context,""), type);
		
		sendUpdate(RESULT_OK, new Bundle());
	}
	
	@Override
	public void savePending(Context context, Intent intent) {
		SharedPreferences.Editor e = context.getSharedPreferences(TASK_ACTION, Context.MODE_PRIVATE).edit();
		e.putBoolean("pending", true);
		e.putInt("update_flag", intent.getIntExtra("update_flag",0));
		// Both flags are stored so that getPending can rebuild the same tap; commit writes
		// synchronously.
		e.putInt("notif_flag", intent.getIntExtra("notif_flag",0));
		e.commit();
	}
	
	@Override
	public Intent getPending(Context context) {
		// The pending flag is cleared as it is read, so a saved tap is replayed once; null means
		// nothing was pending.
		Intent intent = new Intent(context,NetworkRequest.class);
		intent.setAction(TASK_ACTION);
		SharedPreferences pref = context.getSharedPreferences(TASK_ACTION, Context.MODE_PRIVATE);
		boolean pending = pref.getBoolean("pending", false);
		if(pending){
			intent.putExtra("update_flag", pref.getInt("update_flag", 0));
			intent.putExtra("notif_flag", pref.getInt("notif_flag", 0));
			pref.edit().putBoolean("pending", false).commit();
		}else{
			intent = null;
		}
		
		return intent;
	}
}
