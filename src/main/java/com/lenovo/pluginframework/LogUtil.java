/*
 * Sends plugin framework messages to logcat: log writes at info level and error at error level,
 * optionally with a throwable's stack trace. Each Class overload passes the class's simple name to
 * the matching String overload, and a null class or name leaves the prefix empty.
 */
package com.lenovo.pluginframework;

import android.util.Log;

/**
 * Log helper of the plugin framework: messages go to logcat under tag "plugin", prefixed with the
 * caller's class name.
 */
public class LogUtil {

	private static final String TAG = "plugin";

	public static void log(Class<?> clazz, String log) {
		log(clazz == null ? null : clazz.getSimpleName(), log);
	}

	public static void log(String className, String log) {
		// Two spaces separate the prefix from the message. For example, class Foo with "start" is
		// logged as "Foo  start".
		Log.i(TAG, (className == null ? "" : className) + "  " + log);
	}

	public static void error(Class<?> clazz, String log) {
		error(clazz == null ? null : clazz.getSimpleName(), log);
	}

	public static void error(String className, String log) {
		Log.e(TAG, (className == null ? "" : className) + "  " + log);
	}

	public static void error(Class<?> clazz, String log, Throwable errorInfo) {
		error(clazz == null ? null : clazz.getSimpleName(), log, errorInfo);
	}

	public static void error(String className, String log, Throwable errorInfo) {
		Log.e(TAG, (className == null ? "" : className) + "  " + log, errorInfo);
	}
}
