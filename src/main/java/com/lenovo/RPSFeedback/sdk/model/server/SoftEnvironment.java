/*
 * Holds a snapshot of software and locale values copied from a LocalConfigManager. Until init
 * runs, fields are null and verCode is 0. There are no setters, so init is the only way to fill or
 * refresh them.
 */
package com.lenovo.RPSFeedback.sdk.model.server;

import com.lenovo.RPSFeedback.sdk.config.local.LocalConfigManager;
import com.lenovo.RPSFeedback.sdk.util.TLog;

public class SoftEnvironment {
	private String osVer; // Android OS相关版本号
	private String appKey; // APP Token
	private String basebandVersion; // BB版本号
	private String buildVersion; // Build版本号
	private String verName;//版本名
	/**
	 * Kept as an int, unlike the other fields, so before init it reads 0 rather than null.
	 */
	private int verCode;//内部版本
	private String channel; // Channel名
	private String country; // 国家代码
	private String language; // 语言代码


	public String getAppKey() {
		return appKey;
	}

	public String getBasebandVersion() {
		return basebandVersion;
	}

	public String getBuildVersion() {
		return buildVersion;
	}

	public String getChannel() {
		return channel;
	}

	public String getCountry() {
		return country;
	}

	public String getLanguage() {
		return language;
	}

	public String getOsVer() {
		return osVer;
	}

	public int getVerCode() {
		return verCode;
	}

	public String getVerName() {
		return verName;
	}


	/**
	 * 初始化
	 * 
	 * @param localCfgMgr 本地配置管理器
	 */
	public void init(LocalConfigManager localCfgMgr) {
		TLog.d("SoftEnvironment", "init()");

		osVer = localCfgMgr.getOsVersion();
		appKey = localCfgMgr.getApplicationToken();
		basebandVersion = localCfgMgr.getBaseBandVersion();
		buildVersion = localCfgMgr.getBuildVersion();

		verName = localCfgMgr.getVersionName();
		verCode = localCfgMgr.getVersionCode();

		channel = localCfgMgr.getChannel();
		country = localCfgMgr.getCountry();
		language = localCfgMgr.getLanguage();
	}
}
