/*
 * Shows the title set by BillingSetDynamicData over a list of pay names, and a tapped row's index
 * picks the mode at the same index in PayModes. The listener is read once per BillingReq, so
 * SetInterfaceListener must come before it.
 */
package com.android.plugin.Billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The pay-mode chooser: a dialog with the billing point and the pay modes. A choice goes to the
 * listener's Click, a cancel to its PayCancel.
 */
public class BillingUI {
	/**
	 * Parallel to PayNames: keep both in the same order and length, since a row index reads both.
	 */
	public static final String[] PayModes = { "sms", "Alipay", "Unionbank", "Yeepay", "Mo9", "cft", "Qmoney" };
	private static final String[] PayNames = { "短信支付", "支付宝", "银联", "易宝", "Mo9", "财付通", "Q币" };

	static UiNotify mNotify = null;
	private static String mDynamicData = "";

	public static void SetInterfaceListener(UiNotify notify) {
		mNotify = notify;
	}

	public static void BillingSetDynamicData(String data) {
		mDynamicData = data;
	}

	public static void BillingReq(Activity activity, boolean bDisplayUser) {
		// Captured now, so a later SetInterfaceListener doesn't redirect a dialog already shown.
		final UiNotify notify = mNotify;
		new AlertDialog.Builder(activity)
				.setTitle(mDynamicData)
				.setItems(PayNames, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						notify.Click(PayModes[which]);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						notify.PayCancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						notify.PayCancel();
					}
				})
				.show();
	}
}
