/*
 * Base class for network tasks that can be saved and run later. execute stores the receiver,
 * clears the cancel flag, points Updater at the context, and returns RESULT_FAIL at once when
 * there is no network; otherwise it hands off to performExecute. Subclasses report results only
 * through sendUpdate, which goes to the receiver from the latest execute call.
 */
package com.solvefen.push.tool.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.solvefen.push.tool.core.Updater;
import com.solvefen.push.tool.utils.NetworkUtils;

/**
 * 一个基础的执行单元类，任务可以保存到本地挂起，之后再取出执行
 * 子类通过该基类的sendUpdate来返回操作结果
 */
public abstract class BasicTask {

	/*
	 * 返回码为成功
	 */
	public static final int RESULT_OK = 0;

	/*
	 * 返回码为失败
	 */
	public static final int RESULT_FAIL = 1;

	/*
	 * 返回码为返回值String
	 */
	public static final int RESULT_UPDATE = 2;

	public static final String CANCEL_TASK_ACTION = "cancel_current_task_action";

	public static final String RESULT_STRING = "result_data_string";

	/**
	 * Reset on every execute, so a cancel request affects only the run in progress.
	 */
	private boolean isCancelled = false;
	
	private ResultReceiver mReceiver;
	
	protected abstract void performExecute(Intent intent, Context context,ResultReceiver receiver);
	
	/*
	 * 规范化执行流程
	 */
	public final void execute(Intent intent, Context context, ResultReceiver receiver){
		
		// Stored before the network check so that the early failure still reaches the caller.
		this.mReceiver = receiver;
		isCancelled = false;
		Updater.get().changeContext(context);
		
		if(!NetworkUtils.isNetworkConnected(context)){//无网络直接通知失败
			sendUpdate(RESULT_FAIL,new Bundle());
			return;
		}
		
		performExecute(intent, context, receiver);
	}
	
	/**
	 * 设置任务为取消状态
	 */
	protected void requestCancel() {
		isCancelled = true;
	}

	/**
	 * 判断当前任务是否已经取消
	 */
	protected boolean isCancelled() {
		return isCancelled;
	}
	
	/**
	 * 保存任务到本地，以便之后唤醒执行挂起的任务
	 * 
	 * @param context
	 * @param intent
	 */
	public abstract void savePending(Context context, Intent intent);

	public abstract Intent getPending(Context context);

	/**
	 * 通过ResultReceiver通知当前任务的结果
	 * 
	 * @param resultCode
	 *            @param bundle
	 */
	protected void sendUpdate(int resultCode, Bundle bundle) {
		// With a null receiver the result is dropped without notice.
		if(mReceiver != null)mReceiver.send(resultCode, bundle);
	}
}
