/*
 * Lazily created, process-wide holder for a flag saying whether a real log was captured and for
 * that log file's path. They start as false and an empty path until set.
 */
package com.lenovo.feedback.logger;

public class LoggerInfoService {
	private static LoggerInfoService self;

	public static LoggerInfoService getInstance() {
		if (self == null) {
			self = new LoggerInfoService();
		}
		return self;
	}

	private boolean mHasCatchRealLog = false;
	private String mRealLogFilePath = "";
	

	public void setCatchRealLogFlag(boolean hasCatchRealLog) {
		mHasCatchRealLog = hasCatchRealLog;
	}

	public boolean getCatchRealLogFlag() {
		return mHasCatchRealLog;
	}

	public void setRealLogPath(String path) {
		mRealLogFilePath = path;
	}

	public String getRealLogPath() {
		return mRealLogFilePath;
	}
}
