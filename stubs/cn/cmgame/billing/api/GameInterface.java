/*
 * Stand-in for the operator billing SDK, which isn't here. Every channel and pay mode goes through
 * it: init calls and charges are printed and kept, every charge answers unpaid unless a test sets
 * it paid, the exit confirmation is a plain confirm/cancel dialog, and music is on unless a test
 * turns it off.
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GameInterface {

	public interface GameExitCallback {
		public void onConfirmExit();

		public void onCancelExit();
	}

	public interface IPayCallback {
		public void onResult(boolean paid);
	}

	public static final List<String> inits = new ArrayList<String>();
	public static final List<String> charges = new ArrayList<String>();
	private static boolean paid = false;
	private static boolean musicEnabled = true;

	/** For tests only. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	/** For tests only. */
	public static void setMusicEnabled(boolean value) {
		musicEnabled = value;
	}

	public static void initializeApp(Context context, String channel, String... params) {
		String line = channel + " " + Arrays.toString(params);
		inits.add(line);
		System.out.println("[billing SDK] init " + line);
	}

	public static void doBilling(Context context, String channel, String code, IPayCallback callback) {
		String line = channel + " " + code;
		charges.add(line);
		System.out.println("[billing SDK] charge " + line + (paid ? " paid" : " unpaid"));
		callback.onResult(paid);
	}

	public static boolean isMusicEnabled() {
		return musicEnabled;
	}

	public static void exit(Activity activity, final GameExitCallback callback) {
		new AlertDialog.Builder(activity)
				.setMessage("确定退出游戏吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirmExit();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancelExit();
					}
				})
				.show();
	}
}
