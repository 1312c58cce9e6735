package com.android.plugin.Billing;

import android.content.Context;

import cn.cmgame.billing.api.GameInterface;

/**
 * Hands each channel's parameters to the billing SDK, and keeps the state of the payment under way
 * that FeeModuleInfo.SdkReqUi shares with its UiNotify.
 */
public class SdkInit {
	public static FeeInfo info = null;
	public static ReqCallBack callback = null;
	public static boolean isLaunching = true;
	/**
	 * BillingSdkInterface.getBillingType reads this, so it must be set before that is called.
	 */
	public static Context mcontext = null;

	public static void cm_init(Context context, OperatorParameter parameter) {
		GameInterface.initializeApp(context, "cm", parameter.getappid(), parameter.getappkey());
	}

	public static void mm_init(Context context, OperatorParameter parameter) {
		GameInterface.initializeApp(context, "mm", parameter.getmmappid(), parameter.getappkey());
	}

	/**
	 * The ct channel takes no parameters from the configuration.
	 */
	public static void ct_init(Context context) {
		GameInterface.initializeApp(context, "ct");
	}

	public static void cu_init(Context context, OperatorParameter parameter) {
		GameInterface.initializeApp(context, "cu", parameter.getappid(), parameter.getcpCode(), parameter.getcpId());
	}
}
