package com.solvefen.push.tool.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.solvefen.push.tool.task.FromNotifTask;
import com.solvefen.push.tool.task.NetworkRequest;
import com.solvefen.push.tool.utils.R_util;

/**
 * An update or push notification in the status bar, drawn from the layout update_notification:
 * icon, title, content, a download hint and a progress bar. A tap starts FromNotifTask with the
 * notification's flag.
 */
public class UpdateNotification {
	public static final int UpdateFlag = 1;
	public static final int PushFlag = 2;

	private Context mContext;
	private int mId;
	private String mTitle;
	private String mContent;
	private RemoteViews mViews;
	private PendingIntent mIntent;
	private R_util mR;

	/**
	 * Building posts nothing; the notification appears on sendNotify or setProgress.
	 */
	public UpdateNotification(Context context, int id, Bitmap icon, String title, String content, int flag) {
		mContext = context;
		mId = id;
		mTitle = title;
		mR = R_util.instance(context);
		mViews = new RemoteViews(context.getPackageName(), mR.getIdentifier("update_notification", "layout"));
		if (icon != null) {
			mViews.setImageViewBitmap(mR.getIdentifier("notif_icon", "id"), icon);
		}
		mViews.setTextViewText(mR.getIdentifier("notif_title", "id"), title);
		setContent(content, View.VISIBLE);

		Intent intent = new Intent(context, NetworkRequest.class);
		intent.setAction(FromNotifTask.TASK_ACTION);
		intent.putExtra("update_flag", flag);
		intent.putExtra("notif_flag", 0);
		// The notification id doubles as the request code, so each id keeps its own PendingIntent.
		// FLAG_UPDATE_CURRENT replaces the extras of an earlier one with the same id.
		mIntent = PendingIntent.getService(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public void setProgressVisible(boolean visible) {
		mViews.setViewVisibility(mR.getIdentifier("notif_progress", "id"), visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows the progress at once; a max of 0 or less shows it as unknown.
	 */
	public void setProgress(long current, long max) {
		// Multiplying as long avoids int overflow on large files: 512 of 2048 gives 25.
		int percent = max > 0 ? (int) (current * 100 / max) : 0;
		mViews.setProgressBar(mR.getIdentifier("notif_progress", "id"), 100, percent, max <= 0);
		sendNotify();
	}

	/**
	 * The content text, and the visibility of the download hint beside it.
	 */
	public void setContent(String content, int hintVisibility) {
		// This changes only the view; sendNotify is needed to show it.
		mContent = content;
		mViews.setTextViewText(mR.getIdentifier("notif_content", "id"), content);
		mViews.setViewVisibility(mR.getIdentifier("notif_download", "id"), hintVisibility);
	}

	public void sendNotify() {
		Notification notification = new Notification.Builder(mContext)
				.setSmallIcon(mR.getDrawable("ic_launcher"))
				.setContentTitle(mTitle)
				.setContentText(mContent)
				.setContent(mViews)
				.setContentIntent(mIntent)
				.setAutoCancel(true)
				.build();
		// Posting again with the same id replaces the shown notification instead of adding one.
		manager().notify(mId, notification);
	}

	public void cancel() {
		manager().cancel(mId);
	}

	private NotificationManager manager() {
		return (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
