package com.zenderen.antiInterface;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import com.LenovoFramework.adapter.LenovoAdapter;

/**
 * Stand-in for the interface of the maker's security app (blacklist and number marking). Its
 * blacklist is the spam blocker's (SpamBlockerProvider's blacklist; type as its block_type: 0
 * messages, 1 calls, 2 both); the marks it keeps itself, per number its type and data. Insert
 * results: 0 success, 2 existed, 1 failed.
 */
public class LenovoSecure {

	public static final int FAILED = 1;
	private static final int SUCCESS = 0;
	private static final int EXISTED = 2;
	private static final Uri BLACKLIST =
			Uri.parse("content://com.lenovo.ideafriend.spamblocker.provider/blacklist");

	public static boolean isSupportInterface(Context context) {
		return true;
	}

	public static boolean isSupportForSign(Context context) {
		return true;
	}

	public static int insertToBlack(Context context, int type, String number) {
		if (isExistInBlack(context, number, type)) {
			return EXISTED;
		}
		ContentValues values = new ContentValues();
		values.put("number", number);
		values.put("formalized_number", number);
		values.put("block_type", type);
		values.put("add_date", System.currentTimeMillis());
		return context.getContentResolver().insert(BLACKLIST, values) == null ? FAILED : SUCCESS;
	}

	/** Every row of the number, whatever its block type (the security centre's filter bits 3). */
	public static boolean delFromBlack(Context context, String number) {
		return LenovoAdapter.LenovoSecure.delFromBlack(context, 3, number);
	}

	/** Listed for the type: a row of that block type or of both. */
	public static boolean isExistInBlack(Context context, String number, int type) {
		boolean listed = false;
		Cursor c = context.getContentResolver().query(BLACKLIST, new String[] { "number" },
				"block_type IN (?, 2)", new String[] { String.valueOf(type) }, null);
		if (c != null) {
			while (!listed && c.moveToNext()) {
				listed = PhoneNumberUtils.compare(number, c.getString(0));
			}
			c.close();
		}
		return listed;
	}

	public static boolean insertToSign(Context context, int type, String number, int data) {
		return signs(context).edit().putString(number, type + "," + data).commit();
	}

	public static boolean delSign(Context context, String number) {
		return isHasSigned(context, number) && signs(context).edit().remove(number).commit();
	}

	/** The number's mark as {type, data}, or null. */
	public static String[] getCallSign(Context context, String number) {
		String sign = signs(context).getString(number, null);
		return sign == null ? null : sign.split(",");
	}

	public static boolean isHasSigned(Context context, String number) {
		return signs(context).contains(number);
	}

	private static SharedPreferences signs(Context context) {
		return context.getSharedPreferences("lenovo_secure_signs", Context.MODE_PRIVATE);
	}
}
