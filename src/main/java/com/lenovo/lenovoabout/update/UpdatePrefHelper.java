/*
 * Stores update state for one package in a private SharedPreferences file, and keeps the latest
 * fetched UpdateInfo in a static in-memory map. When the given package is not the app's own, the
 * file name and the map key both get a suffix derived from the package name, so each tracked
 * package has separate state; the app's own package uses the empty suffix. Writes go through
 * apply, so they are committed asynchronously. The cached UpdateInfo is shared by every instance
 * with the same suffix and exists only in memory.
 */
package com.lenovo.lenovoabout.update;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.lenovoabout.utils.UpdateInfo;

import java.util.HashMap;

public class UpdatePrefHelper {
	public static final String SHARED_PREF_NAME_ABOUT = "update_config_about";

	public static final String PREF_IS_UPGRADE_BUTTON_CLICKED = "about_update_click";
	public static final String PREF_LAST_UPDATE_VERSION_CODE = "update_vercode";
	public static final String PREF_LAST_PROMT_VERSION_CODE  = "newversion_prompt_code";
	public static final String PREF_PROMT_NEW_VERSION        = "newversion_prompt";
	public static final String PREF_LAST_CHECK_UPDATE_TIME   = "last_check_update_time";
	public static final String PREF_LAST_UPDATE_INFO_FETCHED_TIME = "last_update_info_fetched_time";
	public static final String PREF_BACKGROUND_DATA_PROMPT_AGAIN = "background_data_prompt";

	public static final String SHARED_PREF_NAME_UPDATE_INFO = "update_info";
	public static final String FILE_LAST_QUERY_RESULT = "last_query_result";
	
	// global
	static HashMap<String, UpdateInfo> sSuffixToUpdateInfo = new HashMap<String, UpdateInfo>();

	// instance
	private String mPrefNameSuffix = "";
	SharedPreferences mSharedPrefAbout;
	Context mContext;

	public UpdatePrefHelper(Context context) {
		this(context, context.getPackageName());
	}

	public UpdatePrefHelper(Context context, String package_name) {
		mContext = context;
		if (!mContext.getPackageName().equals(package_name)) {
			// Example: package com.example.app gives suffix _com_example_app and the preference
			// file update_config_about_com_example_app.
			mPrefNameSuffix = "_" + package_name.replace(".", "_");
		}
		
		mSharedPrefAbout = mContext.getSharedPreferences(SHARED_PREF_NAME_ABOUT + mPrefNameSuffix, Context.MODE_PRIVATE);
	}

	@Deprecated
	public boolean isUpgradeButtonClicked() {
		return !mSharedPrefAbout.getBoolean(PREF_IS_UPGRADE_BUTTON_CLICKED, false);
	}

	@Deprecated
	public void setUpgradeButtonClicked(boolean isClicked) {
		edit().putBoolean(PREF_IS_UPGRADE_BUTTON_CLICKED, isClicked).apply();
	}

	public int getLastUpdateVersionCode() {
		// 0 when nothing has been stored.
		return mSharedPrefAbout.getInt(PREF_LAST_UPDATE_VERSION_CODE, 0);
	}

	public void setLastUpdateVersionCode(int versionCode) {
		edit().putInt(PREF_LAST_UPDATE_VERSION_CODE, versionCode).apply();
	}

	public int getLastPromtVersionCode() {
		// Defaults to 0, so any fetched version with a positive code counts as newer than the last
		// prompt.
		return mSharedPrefAbout.getInt(PREF_LAST_PROMT_VERSION_CODE, 0);
	}

	public void setLastPromtVersionCode(int versionCode) {
		edit().putInt(PREF_LAST_PROMT_VERSION_CODE, versionCode).apply();
	}

	public boolean isPromtNewVersion() {
		// Prompting stays on until it is explicitly disabled.
		return mSharedPrefAbout.getBoolean(PREF_PROMT_NEW_VERSION, true);
	}

	public void setPromtNewVersion(boolean enable) {
		edit().putBoolean(PREF_PROMT_NEW_VERSION, enable).apply();
	}
	
	public void setLastCheckUpdateTime(long time) {
		edit().putLong(PREF_LAST_CHECK_UPDATE_TIME, time).apply();
	}

	public long getLastCheckUpdateTime() {
		// -1 means never checked, which shouldCheckingUpdateNow treats as due.
		return mSharedPrefAbout.getLong(PREF_LAST_CHECK_UPDATE_TIME, -1);
	}
	
	public long getLastUpdateInfoFetchedTime() {
		// -1 when no update info was ever fetched.
		return mSharedPrefAbout.getLong(PREF_LAST_UPDATE_INFO_FETCHED_TIME, -1);
	}

	public void setLastUpdateInfoFetchedTime(long time) {
		edit().putLong(PREF_LAST_UPDATE_INFO_FETCHED_TIME, time).apply();
	}
	
	public void setLastUpdateInfo(UpdateInfo update_info) {
		// Replaces any earlier entry for the same suffix; the value lives only in the static map,
		// not in the preference file.
		sSuffixToUpdateInfo.put(mPrefNameSuffix, update_info);
	}

	public void clearLastLastUpdateInfo() {
		sSuffixToUpdateInfo.remove(mPrefNameSuffix);
	}

	public UpdateInfo getLastUpdateInfo() {
		return sSuffixToUpdateInfo.get(mPrefNameSuffix);
	}

	/**
	 * The key is supplied by the caller; once set it stays true until clean, since
	 * setCmccDontPromt only ever writes true.
	 */
	public boolean isCmccDontPromt(String pref_promt){
		return mSharedPrefAbout.getBoolean(pref_promt, false);
	}
	
	public void setCmccDontPromt(String pref_promt){
		edit().putBoolean(pref_promt, true).apply();
	}
	
	public boolean isBackGroundDataDontPromt(){
		// Likewise only ever set to true, and cleared only by clean.
		return mSharedPrefAbout.getBoolean(PREF_BACKGROUND_DATA_PROMPT_AGAIN, false);
	}
	
	public void setBackGroundDataDontPromt(){
		edit().putBoolean(PREF_BACKGROUND_DATA_PROMPT_AGAIN, true).apply();
	}
	
	SharedPreferences.Editor edit() {
		return mSharedPrefAbout.edit();
	}

	public void clean() {
		edit().clear().apply();
		// Clears the whole map, not just this instance's suffix, so cached info for every package
		// is dropped.
		sSuffixToUpdateInfo.clear();
	}
}
