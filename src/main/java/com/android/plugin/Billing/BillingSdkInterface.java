package com.android.plugin.Billing;

import android.app.Activity;
import android.content.Context;

import com.solvefen.push.tool.utils.NetworkUtils;

/**
 * The calls that the game's plug-in makes into the billing module.
 */
public class BillingSdkInterface {
	private static boolean chargeValue = false;

	public static void InitSdk(Activity activity, String param) {
		FeeModuleInfo.InitSdk(activity);
	}

	public static void SdkReq(Activity activity, int index, ReqCallBack callback) {
		FeeModuleInfo.SdkReq(activity, index, callback);
	}

	/**
	 * The third-party payment goes over the network, so it is open while the device is online.
	 */
	public static boolean isAliPayOk(Context context) {
		// Only connectivity is checked; the payment service itself is not contacted.
		return NetworkUtils.isNetworkConnected(context);
	}

	/**
	 * Set once a payment has gone through.
	 */
	public static void setChargeValue(boolean value) {
		chargeValue = value;
	}

	/**
	 * The billing point's name and price, as BillingUI shows them.
	 */
	public static String getBillingType(int index) {
		// SdkInit.mcontext must be set before this runs. For a point named "Gold" priced "6" this
		// gives "Gold  6元", with two spaces between.
		Context context = SdkInit.mcontext;
		return FeeModuleInfo.GetGoodsName(context, index) + "  " + FeeModuleInfo.GetPrice(context, index) + "元";
	}
}
