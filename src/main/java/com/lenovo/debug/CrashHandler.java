package com.lenovo.debug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

/**
 * Writes the stack of an uncaught exception to a file under the IdeaFriend log folder, then hands
 * the exception on to the handler that was there before. init(context) installs it; before that
 * the log folder is empty and nothing is written.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static final String LOG_DIR = "ideafriend/log/";

	private static final CrashHandler sInstance = new CrashHandler();

	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private String mLogPath = "";

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return sInstance;
	}

	public synchronized void init(Context context) {
		if (mDefaultHandler == null) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
		File dir = new File(Environment.getExternalStorageDirectory(), LOG_DIR);
		if (dir.isDirectory() || dir.mkdirs()) {
			mLogPath = dir.getAbsolutePath() + "/";
		}
	}

	/** The log folder, ending in '/', or "" when there is none. */
	public String getIdeaFriendLogPath() {
		return mLogPath;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(thread, ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Thread thread, Throwable ex) {
		if (mLogPath.length() == 0) {
			return;
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println("thread: " + thread.getName());
		ex.printStackTrace(pw);
		pw.close();
		String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
		try {
			FileOutputStream fos = new FileOutputStream(mLogPath + "crash-" + time + ".log", true);
			fos.write(sw.toString().getBytes());
			fos.close();
		} catch (Exception e) {
			Log.e(TAG, "saveCrashInfo", e);
		}
	}
}
