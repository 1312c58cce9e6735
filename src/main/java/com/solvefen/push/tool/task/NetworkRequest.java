package com.solvefen.push.tool.task;

import android.app.IntentService;
import android.content.Intent;
import android.os.ResultReceiver;

import com.solvefen.push.tool.utils.NetworkUtils;

/**
 * The service that runs the task named by the intent's action, one at a time off the main thread,
 * handing on the ResultReceiver in the extra "receiver". Offline, the task is saved as pending;
 * online, the pending tasks are issued again first.
 */
public class NetworkRequest extends IntentService {
	public static final String RECEIVER = "receiver";
	private static final String[] ACTIONS = { DownloadParamsTask.TASK_ACTION, FromNotifTask.TASK_ACTION,
			DownloadFileTask.TASK_ACTION, CheckKilledDownloads.TASK_ACTION };

	public NetworkRequest() {
		super("NetworkRequest");
	}

	private static BasicTask taskFor(String action) {
		if (DownloadParamsTask.TASK_ACTION.equals(action)) {
			return new DownloadParamsTask();
		} else if (FromNotifTask.TASK_ACTION.equals(action)) {
			return new FromNotifTask();
		} else if (DownloadFileTask.TASK_ACTION.equals(action)) {
			return new DownloadFileTask();
		} else if (CheckKilledDownloads.TASK_ACTION.equals(action)) {
			return new CheckKilledDownloads();
		}
		return null;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent or an unknown action is dropped.
		BasicTask task = intent == null ? null : taskFor(intent.getAction());
		if (task == null) {
			return;
		}
		// When online, pending tasks of every kind are sent again in ACTIONS order. They queue
		// behind this one, since the service handles one intent at a time.
		if (NetworkUtils.isNetworkConnected(this)) {
			for (String action : ACTIONS) {
				Intent pending = taskFor(action).getPending(this);
				if (pending != null) {
					startService(pending);
				}
			}
		} else {
			// When offline, the task is saved and still executed below.
			task.savePending(this, intent);
		}
		ResultReceiver receiver = intent.getParcelableExtra(RECEIVER);
		task.execute(intent, this, receiver);
	}
}
