/*
 * Static wrappers that pass a tag and a message, and sometimes a throwable, straight to
 * android.util.Log at error, debug or warning level.
 */
package com.lenovo.lps.reaper.sdk.j;

import android.util.Log;

/**
 * The reaper SDK's logger, writing to android.util.Log.
 */
public final class ReaperLog {

	private ReaperLog() {
	}

	public static void error(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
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
