package com.android.plugin.Billing;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The channel settings shipped in assets/config.csv: a row of names (cid, ccid, channelname) and a
 * row of values. An empty value, or a file that can't be read, leaves the setting unset.
 */
public class ConfigCSV {
	public static final String CSV_FILE = "config.csv";

	private static String cid = null;
	private static String ccid = null;
	private static String channelName = null;

	/**
	 * A missing file or a read error is only logged, and values from an earlier load stay as they
	 * were.
	 */
	public static void csvLoad(Context context) {
		try {
			InputStream in = context.getAssets().open(CSV_FILE);
			try {
				read(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e("ConfigCSV", " ____________ " + CSV_FILE + " not read: " + e);
		}
	}

	static void read(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		// With fewer than two lines, readLine returns null and this throws, which csvLoad logs.
		// The -1 limit keeps trailing empty fields.
		String[] names = reader.readLine().split(",", -1);
		String[] values = reader.readLine().split(",", -1);
		// Columns beyond the shorter row are ignored. A name listed twice keeps its last value,
		// and an empty value is stored as "", not null.
		for (int i = 0; i < names.length && i < values.length; i++) {
			String name = names[i].trim();
			if ("cid".equals(name)) {
				cid = values[i].trim();
			} else if ("ccid".equals(name)) {
				ccid = values[i].trim();
			} else if ("channelname".equals(name)) {
				channelName = values[i].trim();
			}
		}
	}

	public static String csvGetCid() {
		return cid;
	}

	public static String csvGetCcid() {
		return ccid;
	}

	public static String csvGetChannelName() {
		return channelName;
	}
}
