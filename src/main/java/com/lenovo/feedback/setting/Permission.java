package com.lenovo.feedback.setting;

/**
 * The permission flag stored with the account when none is kept yet.
 */
public class Permission {

	public static String DEFAULT_FLAG = "0";
}
