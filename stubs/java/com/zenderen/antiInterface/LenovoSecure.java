package com.zenderen.antiInterface;

import android.content.Context;

/**
 * Stand-in for the interface of the maker's security app (blacklist and number marking). That
 * app is not on this device: it offers neither interface, adding fails (1, FAILED), removing
 * removes nothing, and no number is listed or marked.
 */
public class LenovoSecure {

	public static final int FAILED = 1;

	public static boolean isSupportInterface(Context context) {
		return false;
	}

	public static boolean isSupportForSign(Context context) {
		return false;
	}

	public static int insertToBlack(Context context, int type, String number) {
		return FAILED;
	}

	public static boolean delFromBlack(Context context, String number) {
		return false;
	}

	public static boolean isExistInBlack(Context context, String number, int type) {
		return false;
	}

	public static boolean insertToSign(Context context, int type, String number, int data) {
		return false;
	}

	public static boolean delSign(Context context, String number) {
		return false;
	}

	public static String[] getCallSign(Context context, String number) {
		return null;
	}

	public static boolean isHasSigned(Context context, String number) {
		return false;
	}
}
