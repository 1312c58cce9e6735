package com.solvefen.push.tool.utils;

import android.content.Context;

/**
 * Resource ids by name in the app's package: the tool is packed into other apps, whose R it can't
 * name.
 */
public class R_util {
	private Context mContext;

	private R_util(Context context) {
		mContext = context;
	}

	public static R_util instance(Context context) {
		return new R_util(context);
	}

	public int getIdentifier(String name, String type) {
		// Returns 0 when no resource of that name and type exists. Each instance call makes a new
		// object.
		return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
	}

	public int getDrawable(String name) {
		return getIdentifier(name, "drawable");
	}
}
