package com.android.plugin.Billing;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

/**
 * Charges a billing point through the billing SDK. The operator channels report to the ReqCallBack;
 * the pay modes chosen in BillingUI (dsf_init) report to BillingUI's UiNotify.
 */
public class PayReq {

	/**
	 * Every operator channel goes through charge, and only the channel name given to the SDK
	 * differs.
	 */
	public static void cm_pay(Context context, ReqCallBack callback, OperatorParameter parameter, FeeInfo info) {
		charge(context, "cm", callback, info);
	}

	public static void mm_pay(Context context, ReqCallBack callback, OperatorParameter parameter, FeeInfo info) {
		charge(context, "mm", callback, info);
	}

	public static void ct_pay(Context context, ReqCallBack callback, OperatorParameter parameter, FeeInfo info) {
		charge(context, "ct", callback, info);
	}

	public static void ty_pay(Context context, ReqCallBack callback, OperatorParameter parameter, FeeInfo info) {
		charge(context, "ty", callback, info);
	}

	public static void cu_pay(Context context, ReqCallBack callback, OperatorParameter parameter, FeeInfo info) {
		charge(context, "cu", callback, info);
	}

	public static void kd_pay(Context context, ReqCallBack callback, OperatorParameter parameter, FeeInfo info) {
		charge(context, "kd", callback, info);
	}

	public static void qq_pay(Context context, ReqCallBack callback, OperatorParameter parameter, FeeInfo info) {
		charge(context, "qq", callback, info);
	}

	/**
	 * The channel SDK of the configured cid, where no operator channel is configured.
	 */
	public static void channel_sdk_pay(Context context, int cid, ReqCallBack callback, OperatorParameter parameter, FeeInfo info) {
		charge(context, "channel " + cid, callback, info);
	}

	/**
	 * The third-party route without a SIM card, with the billing point of channelName.
	 */
	public static void nosimcar_dsf_pay(Context context, ReqCallBack callback, OperatorParameter parameter, FeeInfo info, String channelName) {
		// channelName is not passed on. The SDK is asked for the "Alipay" channel with this
		// point's code.
		charge(context, "Alipay", callback, info);
	}

	/**
	 * Pays by the mode chosen in BillingUI; the result goes to BillingUI's UiNotify.
	 */
	public static void dsf_init(Context context, final String paymode, ReqCallBack callback, OperatorParameter parameter, FeeInfo info, String channelName) {
		// The listener is read when the payment starts, so BillingUI.SetInterfaceListener must
		// have been called first. The ReqCallBack is not told the result, and no toast is shown.
		final UiNotify notify = BillingUI.mNotify;
		GameInterface.doBilling(context, paymode, info.getcode(), new GameInterface.IPayCallback() {
			@Override
			public void onResult(boolean paid) {
				if (paid) {
					notify.paysuccess(paymode);
				} else {
					notify.PayFail();
				}
			}
		});
	}

	private static void charge(final Context context, String channel, final ReqCallBack callback, final FeeInfo info) {
		// Without a billing point the SDK is not called. The player sees the failure toast, and
		// the callback gets payFail.
		if (info == null) {
			ShowToast(context, false, 0, null, null, null, null, null);
			callback.payFail();
			return;
		}
		GameInterface.doBilling(context, channel, info.getcode(), new GameInterface.IPayCallback() {
			@Override
			public void onResult(boolean paid) {
				// The toast is shown before the callback runs, so the player sees the result even
				// if the game's handler throws.
				ShowToast(context, paid, info.getgoods(), info.getProductName(), info.getprice(), info.getsuccesstips(),
						info.getum_success(), info.getum_eventtype());
				if (paid) {
					callback.paySuccess(info.getgoods());
				} else {
					callback.payFail();
				}
			}
		});
	}

	/**
	 * Tells the player the result; a success also logs its statistics event.
	 */
	public static void ShowToast(Context context, boolean ok, int goods, String productName, String price,
			String successtips, String umSuccess, String umEventType) {
		if (ok) {
			Log.e("PayReq", " ____________ paid goods=" + goods + " " + productName + " price=" + price + " event "
					+ umEventType + "=" + umSuccess);
			// A null or empty successtips falls back to the default success text.
			Toast.makeText(context, successtips == null || "".equals(successtips) ? "购买成功" : successtips, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
		}
	}
}
