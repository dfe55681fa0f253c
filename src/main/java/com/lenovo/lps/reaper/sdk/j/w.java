package com.lenovo.lps.reaper.sdk.j;

import android.util.Log;

/**
 * The reaper SDK's logger: a = error with its throwable, b = debug, d = warning, e = error.
 */
public final class w {

	private w() {
	}

	public static void a(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}

	public static void b(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
