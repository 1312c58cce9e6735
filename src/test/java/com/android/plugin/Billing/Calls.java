/*
 * configure reloads the shipped configuration through XmlParser and then unregisters the keys not
 * kept, sim fakes the phone's subscriber id, and channel builds a one-point channel. Tests combine
 * these three helpers to decide which channel the billing fallbacks can find.
 */
package com.android.plugin.Billing;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

/**
 * Records what reaches a ReqCallBack; sets up the billing module's shared state for a test.
 */
class Calls implements ReqCallBack {
	/**
	 * configure clears exactly these keys, so a channel key missing from this list would survive
	 * from one test into the next.
	 */
	static final String[] KEYS = { "cm", "mm", "ct", "ty", "cu", "kd", "qq", "dsf" };
	/**
	 * Outcomes in arrival order; for example, a failed purchase followed by a paid one gives
	 * ["fail", "success 1"].
	 */
	final List<String> calls = new ArrayList<String>();

	public void payFail() {
		calls.add("fail");
	}

	public void payCancel() {
		calls.add("cancel");
	}

	public void paySuccess(int result) {
		calls.add("success " + result);
	}

	public void queryServer(int result) {
		calls.add("query " + result);
	}

	/** Only the given channels of the shipped configuration stay registered, and no cid is set. */
	static void configure(Context context, String... keep) {
		// Clearing before parsing means a channel that the shipped configuration lacks cannot
		// linger from an earlier test.
		for (String key : KEYS) {
			FeeModuleInfo.addBillingInfo(key, null);
		}
		XmlParser.ParserInterface(context);
		List<String> kept = java.util.Arrays.asList(keep);
		for (String key : KEYS) {
			if (!kept.contains(key)) {
				FeeModuleInfo.addBillingInfo(key, null);
			}
		}
		// Overwrites any cid an earlier test set.
		FeeModuleInfo.setcid(1);
	}

	static void sim(Application app, String imsi) {
		// The permission is granted before the IMSI is set, so the module is allowed to read it.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(imsi);
	}

	/**
	 * Builds a channel whose only billing point, at index 0, takes the given code, price string,
	 * statistics value and dsf flag; every other field is empty or fixed.
	 */
	static OperatorBilling channel(String code, String price, String umSuccess, int dsf) {
		OperatorBilling billing = new OperatorBilling(new OperatorParameter("", "", "", "", ""));
		billing.BillingList.add(new FeeInfo(code, "", "", 7, "道具", price, umSuccess, dsf, "购买成功", "buy"));
		return billing;
	}
}
