/*
 * Static feedback settings plus per-instance CMCC and CTA flags read from shared preferences; a
 * flag absent from the preferences falls back to the system-version default, which is computed
 * once when the class loads.
 */
package com.lenovo.feedback;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.feedback.util.SharedPrefUtil;
import com.lenovo.lenovoabout.update.base.SystemVersion;

public class FeedbackConfig {
	public static final  boolean FUNCTION_DISABLED=true;
	
	public final static String KEY_THEME = "theme";
	public final static String THEME_DARK = "dark";
	/**
	 * Empty by default; BaseActivity applies the dark theme only when this equals THEME_DARK.
	 */
	public static String sTheme = "";
	
	public static boolean SUPPORT_FILTER_FB = false;
	
	public final static String SP_CMCC = "cmcc";
	public final static String SP_CTA = "cta";
	
	public static final boolean CMCC_SYSTEM_DEFAULT = SystemVersion.isCmcc();
    public static final boolean CTA_SYSTEM_DEFAULT = SystemVersion.isCta();
	
	SharedPreferences mSharedPreferences;
	
	public FeedbackConfig(Context context) {
		mSharedPreferences = SharedPrefUtil.getSharedPref(context);
	}
	
	public boolean isCmcc() {
		return mSharedPreferences.getBoolean(SP_CMCC, CMCC_SYSTEM_DEFAULT);
	}
	
	public boolean isCta() {
	    return mSharedPreferences.getBoolean(SP_CTA, CTA_SYSTEM_DEFAULT);
	}
}
