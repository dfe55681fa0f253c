package com.lenovo.lps.sus.util;

import java.io.File;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Environment;

/**
 * SUS switches shared by the query and download code.
 */
public final class SusUtil {
	private static boolean sPatchUpdateEnableFlag = false;

	private SusUtil() {
	}

	/** Whether a query may offer a patch; copied into each QueryResult. */
	public static void setPatchUpdateEnableFlag(boolean enable) {
		sPatchUpdateEnableFlag = enable;
	}

	public static boolean isPatchUpdateEnable() {
		return sPatchUpdateEnableFlag;
	}

	private static final String MD5_PREFS = "SUS_FILEMD5";

	/** The installed package file of packageName, or null when it is not installed. */
	public static File getApkFile(Context context, String packageName) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
			// A null sourceDir or one that is not a plain file gives null, as an uninstalled
			// package does.
			File f = info.sourceDir == null ? null : new File(info.sourceDir);
			return f != null && f.isFile() ? f : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** Whether the data storage has at least size bytes free. */
	public static boolean checkSize(long size) {
		// Checks the data partition, not the directory downloads go to.
		return Environment.getDataDirectory().getUsableSpace() >= size;
	}

	private static String md5Key(String packageName, String channelKey, String versionCode) {
		// E.g. "com.example.app", "ch1", "12" gives "com.example.app_ch1_12"; a null part appears
		// as "null".
		return packageName + "_" + channelKey + "_" + versionCode;
	}

	/** The MD5 saved for this package version, or null. */
	public static String getSavedFileMd5(Context context, String packageName, String channelKey, String versionCode) {
		return context.getSharedPreferences(MD5_PREFS, Context.MODE_PRIVATE)
				.getString(md5Key(packageName, channelKey, versionCode), null);
	}

	public static void saveFileMd5(Context context, String packageName, String channelKey, String versionCode,
			String md5) {
		SharedPreferences.Editor editor = context.getSharedPreferences(MD5_PREFS, Context.MODE_PRIVATE).edit();
		editor.putString(md5Key(packageName, channelKey, versionCode), md5);
		// apply() writes to disk later, but a read in this process right afterwards already sees
		// the new value.
		editor.apply();
	}

	/**
	 * Volatile, so an answer written on a query thread is seen by readers on other threads.
	 */
	private static volatile String sCachedQueryResponse;

	/** The update server's last answer to a query (JSON), or null before the first. */
	public static String getCachedQueryResponse() {
		return sCachedQueryResponse;
	}

	public static void setCachedQueryResponse(String json) {
		sCachedQueryResponse = json;
	}
}
