/*
 * Static accessors over the default shared preferences, one key per value: the active flag, server
 * choice, two UI switches and the extra-credit counter. Each setter writes with commit, so the
 * value is stored before it returns, and each getter supplies its own default when the key is
 * missing. The setters take boxed Boolean, so passing null fails when it is unboxed for
 * putBoolean.
 */
package com.lenovo.lenovoim;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lenovo.imsdk.util.LogUtil;

public class GlobalSetting {

	private static final String  TAG = "GlobalSetting";
	private static final String  FEATURE_ADD_IM  = "pref_key_add_im";
	private static final String  KEY_SET_IM_EXTRA_CREDIT  = "pref_key_im_set_im_extra_credit";
	private static final String  IS_FORMAL_SERVER = "pref_key_is_formal_server";
	private static final String  SHOW_GET_WEBAUTH_BUTTON = "pref_key_show_get_webauth_button";
    private static final String  SHOW_QUICK_REGISTER = "pref_key_show_quick_register_dialog";

	/**
	 * Defaults to false, so the feature stays inactive until setActive(true) has been stored.
	 */
	public static boolean isActive(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(FEATURE_ADD_IM, false);
	}

	public static void setActive(Context clazz, boolean enable) {
		// Logs the call stack on every change, so the caller that toggled the flag can be found.
		LogUtil.stack(TAG, "setActive:"+enable);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(clazz);
		prefs.edit().putBoolean(FEATURE_ADD_IM, enable).commit(); 
	}

	public static void setIsFormalServer(Context context, Boolean isFormal) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean(IS_FORMAL_SERVER, isFormal).commit();
	}

	/**
	 * Defaults to true, so the formal server is assumed until false is stored.
	 */
	public static Boolean getIsFormalServer(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean defaultValue = true;
		return prefs.getBoolean(IS_FORMAL_SERVER, defaultValue);
	}

	public static void setShowGetWebAuthBtn(Context context, Boolean showWebAuthBtn) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean(SHOW_GET_WEBAUTH_BUTTON, showWebAuthBtn).commit();
	}

	/**
	 * Defaults to false, so the button stays hidden until enabled.
	 */
	public static Boolean getShowGetWebAuthBtn(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean defaultValue = false;
		return prefs.getBoolean(SHOW_GET_WEBAUTH_BUTTON, defaultValue);
	}

	public static void setShowQuickRegisterDialog(Context context, Boolean show){
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    prefs.edit().putBoolean(SHOW_QUICK_REGISTER, show).commit();
	}
	
	/**
	 * Defaults to true, so the dialog shows until it is turned off.
	 */
	public static Boolean getShowQuickRegisterDialog(Context context){
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    boolean defaultValue = true ;
        return prefs.getBoolean(SHOW_QUICK_REGISTER, defaultValue);
	}
	
	/**
	 * Counter that starts at 0; ComposeMessageModule increments it per hint shown and stops once
	 * it reaches its limit of 5.
	 */
	public static int getExtraCreditNum(Context mContext) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		return prefs.getInt(KEY_SET_IM_EXTRA_CREDIT, 0);
	}

	public static void setExtraCreditNum(Context mContext, int credit) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		prefs.edit().putInt(KEY_SET_IM_EXTRA_CREDIT, credit).commit();
	}

}
