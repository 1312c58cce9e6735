package com.solvefen.push.tool.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
	/**
	 * Fixed when the class loads.
	 */
	public static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	public static final String UpdaterDirName = "Updater";

	public static boolean isMediaAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The file that DownloadFileTask keeps for this url: the url's last segment without its
	 * extension, with the given suffix, in the updater's folder.
	 */
	public static String getNameFromUrl(String url, String suffix) {
		// Without a slash the whole url is the name. For ".../game.v2.apk" with ".tmp" this gives
		// ROOT + "Updater/game.v2.tmp", since only the last extension is dropped.
		String name = url.substring(url.lastIndexOf("/") + 1);
		if (name.lastIndexOf(".") >= 0) {
			name = name.substring(0, name.lastIndexOf("."));
		}
		return ROOT + UpdaterDirName + "/" + name + suffix;
	}

	/**
	 * Saves the bitmap as a PNG named after name in the app's files, and returns its path.
	 */
	public static String saveBitmap(Context context, String name, Bitmap bitmap) throws IOException {
		File file = new File(context.getFilesDir(), name + ".png");
		// An existing file of that name is overwritten. The stream is closed even if compress
		// throws.
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return file.getAbsolutePath();
	}

	/**
	 * Whether the package in the apk at apkPath is installed on the device.
	 */
	public static boolean isApkInstalled(Context context, String apkPath) {
		PackageManager manager = context.getPackageManager();
		PackageInfo archive = manager.getPackageArchiveInfo(apkPath, 0);
		if (archive == null) {
			return false;
		}
		try {
			// Only the package name is compared, not its version. An unreadable archive counts as
			// not installed.
			manager.getPackageInfo(archive.packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void installFile(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		// Needed because the context need not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
