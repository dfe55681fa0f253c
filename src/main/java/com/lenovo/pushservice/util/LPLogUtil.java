package com.lenovo.pushservice.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logging for the push service. A tag is a String or a Class (its simple name is used). When a
 * log file is given, debug output is also appended to it.
 */
public class LPLogUtil {
	private static boolean sDebug = true;
	private static String sPrefix = "lenovopush";
	private static boolean sWriteFile;
	private static String sLogFile;

	/**
	 * Until init is called, debug logging is on under the prefix "lenovopush" and no file is
	 * written.
	 */
	public static void init(boolean debug, String prefix, boolean writeFile, String logFile) {
		sDebug = debug;
		sPrefix = prefix;
		sWriteFile = writeFile;
		sLogFile = logFile;
	}

	private static String tag(Object tag) {
		// A null tag becomes "null" through String.valueOf.
		String name = tag instanceof Class ? ((Class<?>) tag).getSimpleName() : String.valueOf(tag);
		return sPrefix + "/" + name;
	}

	/**
	 * Debug output reaches both logcat and the file only when sDebug is set.
	 */
	public static void log(Object tag, String msg) {
		if (sDebug) {
			Log.d(tag(tag), msg);
			write(tag, msg);
		}
	}

	/**
	 * Always goes to logcat at info level; the file copy is written only in debug mode.
	 */
	public static void stack(Object tag, String msg) {
		Log.i(tag(tag), msg);
		if (sDebug) {
			write(tag, msg);
		}
	}

	/**
	 * Errors are always logged and written to the file, whatever sDebug is.
	 */
	public static void error(Object tag, String msg) {
		Log.e(tag(tag), msg);
		write(tag, msg);
	}

	public static void error(Object tag, String msg, Throwable e) {
		Log.e(tag(tag), msg, e);
		write(tag, msg + ": " + e);
	}

	/**
	 * Synchronized so lines appended from several threads do not interleave in the file.
	 */
	private static synchronized void write(Object tag, String msg) {
		if (!sWriteFile || sLogFile == null) {
			return;
		}
		try {
			File file = new File(sLogFile);
			File dir = file.getParentFile();
			// A missing parent directory is created; if that fails, the line is dropped.
			if (dir != null && !dir.exists() && !dir.mkdirs()) {
				return;
			}
			// Opened in append mode and closed after every line, so no handle stays open between
			// calls.
			FileWriter writer = new FileWriter(file, true);
			try {
				String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
				writer.write(time + " " + tag(tag) + ": " + msg + "\n");
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			// the log file is optional (no storage, no permission)
		}
	}
}
