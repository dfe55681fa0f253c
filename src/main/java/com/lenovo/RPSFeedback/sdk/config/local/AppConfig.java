/*
 * Collects the host app's version name and code from PackageManager and pairs them with a fixed
 * channel and application token, which are then read back through getters. init must run first. It
 * normalises the string fields with StringUtil and catches any exception, so on failure the fields
 * keep their defaults: channel "All", the other strings null and versionCode 0.
 */
package com.lenovo.RPSFeedback.sdk.config.local;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lenovo.RPSFeedback.sdk.util.StringUtil;
import com.lenovo.RPSFeedback.sdk.util.TLog;

public class AppConfig{

	private static final String TAG = "AppConfig";

	public static final String CHANEL = "lestore";
	public static final String APP_TOKEN = "YOUR_APP_TOKEN";
	
	/**
	 * package version name
	 */
	private String versionName;
	
	/**
	 * package version code
	 */
	private int versionCode;
	
	/**
	 * This default is kept when init fails before the channel is assigned.
	 */
	private String channel = "All";
	
	private String applicationToken;
	
	public String getApplicationToken() {
		return applicationToken;
	}

	public String getChannel() {
		return channel;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void init(Context context){
		try{
			TLog.d(TAG, "init");
			PackageManager pm = context.getPackageManager();
			String appName = context.getPackageName();
			pm.getApplicationInfo(appName, PackageManager.GET_META_DATA);
			// Flags of 0 are enough because only versionName and versionCode are read from the
			// PackageInfo.
			PackageInfo info = pm.getPackageInfo(appName, 0);
			versionName = info.versionName;
			versionCode = info.versionCode;
			applicationToken = APP_TOKEN;

			String channel_tmp = CHANEL;
			if (null != channel_tmp)
				channel = String.valueOf(channel_tmp);
			
			// Runs before the test-mode log so that versionName is non-null there; new
			// StringBuilder(null) would throw NullPointerException.
			replaceInvalidCharacter();
			
			if(TLog.isTestMode()){
				TLog.i(TAG, new StringBuilder(versionName).append("; ")
						.append(versionCode).append("; ")
						.append(applicationToken).append("; ")
						.append(channel).toString());
			}
		} catch (Exception e) {
			TLog.e(TAG, e.getMessage(), e);
		}
	}
	
	/**
	 * Turns null into "" and passes other values through StringUtil; versionCode is an int and is
	 * left as it is.
	 */
	private void replaceInvalidCharacter(){
		channel			= channel == null ? "" : StringUtil.replaceInvalidCharacter(channel);
		versionName		= versionName == null ? "" : StringUtil.replaceInvalidCharacter(versionName);
		applicationToken= applicationToken == null ? "" : StringUtil.replaceInvalidCharacter(applicationToken);
	}
}
