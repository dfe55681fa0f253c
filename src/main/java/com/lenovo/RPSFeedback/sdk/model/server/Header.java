/*
 * Builds the header fields for a server request. Log type, entry count, mode and a random number
 * get defaults at construction, and the SDK version comes from the config manager passed in.
 */
package com.lenovo.RPSFeedback.sdk.model.server;

import com.lenovo.RPSFeedback.sdk.config.local.LocalConfigManager;

import java.util.Random;

public class Header {
	private LogType logType = LogType.MSG; // 需要上传的日志类型（仅包括MSG）
	private int count = 1; // 上传的日志条数
	private Mode mode = Mode.NEW; // 模式
	/**
	 * Drawn once per Header instance, so each new header carries its own value, and no setter
	 * replaces it.
	 */
	private int random = Math.abs((new Random()).nextInt()); // 随机数
	private String sdkVer; // SDK版本

	public Header(LocalConfigManager localCfgMgr) {
		sdkVer = localCfgMgr.getSdkVersion();
	}

	public int getCount() {
		return count;
	}

	public LogType getLogType() {
		return logType;
	}

	public Mode getMode() {
		return mode;
	}

	public int getRandom() {
		return random;
	}

	public String getSdkVer() {
		return sdkVer;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setLogType(LogType logType) {
		this.logType = logType;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public enum LogType {
		MSG
	}

	/**
	 * 模式枚举
	 */
	public enum Mode {
		NEW,
		ATTACH,
		REPLY,
		QUERY
	}
}
