/*
 * Reads device system properties through SystemProperties.get, passing a key and a fallback, and
 * compares the result with an expected string. Region, operator and the CTA flag are false at
 * their defaults. Background data is true at its default.
 */
package com.lenovo.lenovoabout.update.base;

public class SystemVersion {
	public static final String KEY_OPERATOR = "ro.lenovo.operator";
	public static final String OPERATOR_DEFAULT = "open";
	public static final String OPERATOR_CMCC = "cmcc";
	
	public static final String KEY_REGION = "ro.lenovo.region";
	public static final String REGION_DEFAULT = "prc";
	public static final String REGION_ROW = "row";
	
	public static final String KEY_CTA = "ro.lenovo.cta";
	public static final String BOOL_TRUE  = "true";
	public static final String BOOL_FALSE  = "false";
	
	public static final String KEY_BACKGROUND_DATA = "persist.backgrounddata.enable";
	
	/**
	 * Compares case-sensitively, so only the exact value "row" counts and "ROW" does not.
	 */
	public static boolean isRow() {
		return REGION_ROW.equals(SystemProperties.get(KEY_REGION,
				REGION_DEFAULT));
	}

	public static boolean isCmcc() {
		return OPERATOR_CMCC.equals(SystemProperties.get(KEY_OPERATOR,
				OPERATOR_DEFAULT));
	}
	
	public static boolean isCta() {
		return BOOL_TRUE.equals(SystemProperties.get(KEY_CTA,
				BOOL_FALSE));
	}
	
	
	/**
	 * The fallback is "true", so this reports enabled unless the property holds some other value.
	 */
	public static boolean isBackgroundDataEnabled(){
		return BOOL_TRUE.equals(SystemProperties.get(KEY_BACKGROUND_DATA,
				BOOL_TRUE));
	}

}
