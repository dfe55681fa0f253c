package com.lenovo.lps.sus.util;

import android.util.Log;

import com.lenovo.lps.sus.core.UpdateManager;

/**
 * SUS's own log; debug lines are written only in debug mode.
 */
public final class SusLog {
	private static final String TAG = "SUS";

	private SusLog() {
	}

	public static void debug(String msg) {
		// Read on each call, so switching debug mode takes effect at once.
		if (UpdateManager.isDebugMode()) {
			Log.d(TAG, msg);
		}
	}

	public static void error(String msg, Throwable t) {
		// Errors are written whatever the debug switch says.
		Log.e(TAG, msg, t);
	}

	public static void error(String msg) {
		Log.e(TAG, msg);
	}
}
