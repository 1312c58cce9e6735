/*
 * A process-wide singleton that reads the SIM's IMSI and maps its first five digits to an operator
 * code.
 */
package com.android.plugin;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * The SIM card's operator, from the IMSI's MCC+MNC: 1 China Mobile, 2 China Telecom, 0 China Unicom,
 * -1 no usable SIM.
 */
public class IMisc {
	private static IMisc instance = null;
	private Context mContext;

	public static IMisc getInstance(Context context) {
		if (instance == null) {
			instance = new IMisc();
		}
		// Replaced on each call with the application context, so the singleton keeps no activity.
		instance.mContext = context.getApplicationContext();
		return instance;
	}

	public String GetImsi() {
		try {
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			// A missing SIM can give null; a SecurityException, as without phone-state permission,
			// is caught and also gives null.
			return tm.getSubscriberId();
		} catch (Exception e) {
			Log.e("IMisc", " ____________ no imsi: " + e);
			return null;
		}
	}

	public int getOperatorByIMSI(String imsi) {
		if (imsi == null) {
			return -1;
		}
		// Example: an IMSI starting 46007 gives 1, while one starting 46004 matches no prefix and
		// gives -1.
		if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007") || imsi.startsWith("46008")) {
			return 1;
		} else if (imsi.startsWith("46003") || imsi.startsWith("46005") || imsi.startsWith("46011")) {
			return 2;
		} else if (imsi.startsWith("46001") || imsi.startsWith("46006") || imsi.startsWith("46009")) {
			return 0;
		}
		return -1;
	}
}
