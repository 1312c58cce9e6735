package com.solvefen.push.tool.utils;

public class ActivityHelper {

	/**
	 * 1 when the current version is newer than the loaded one, 0 when they are the same, -1 when
	 * the loaded one is newer.
	 */
	public static int compareLong(long current, long loaded) {
		// Long.compare guarantees only the sign, so callers should test the sign.
		return Long.compare(current, loaded);
	}
}
