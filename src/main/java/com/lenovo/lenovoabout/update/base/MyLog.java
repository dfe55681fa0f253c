/*
 * Logs at debug and error level, and formats the message with String.format only when arguments
 * are given.
 */
package com.lenovo.lenovoabout.update.base;

import android.util.Log;

/**
 * Logcat with String.format messages.
 */
public class MyLog {

	public static void d(String tag, String format, Object... args) {
		Log.d(tag, format(format, args));
	}

	public static void e(String tag, String format, Object... args) {
		Log.e(tag, format(format, args));
	}

	private static String format(String format, Object... args) {
		if (args == null || args.length == 0) {
			return format;
		}
		try {
			return String.format(format, args);
		} catch (Exception e) {
			// A pattern that does not match its arguments is logged raw instead of throwing.
			return format;
		}
	}
}
