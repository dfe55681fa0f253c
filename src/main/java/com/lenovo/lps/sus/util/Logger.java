/*
 * Static wrappers passing a caller's tag and message straight to Logcat at debug, warning or error
 * level.
 */
package com.lenovo.lps.sus.util;

import android.util.Log;

/**
 * Logcat for the SUS download code.
 */
public final class Logger {
	private Logger() {
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
