/*
 * Holds the current UserInfo in memory. init and clearUserInfo reset it to null, and setUserInfo
 * stores only non-null values, returning whether it stored one.
 */
package com.lenovo.RPSFeedback.sdk.config.local;

import com.lenovo.RPSFeedback.sdk.model.local.UserInfo;
import com.lenovo.RPSFeedback.sdk.util.TLog;

public class UserConfig {

	private static final String TAG = "UserConfig";
	
	private UserInfo userInfo;

	public void clearUserInfo() {
		TLog.d(TAG, "clearUserInfo");
		userInfo = null;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void init() {
		userInfo = null;
	}

	public boolean setUserInfo(UserInfo userinfo) {
		boolean result = false;

		if (userinfo != null){
			userInfo = userinfo;
			result = true;
		}
		
		return result;
	}
}
