/*
 * Static SMS helpers. One launches the system dialog for choosing the default SMS app, with this
 * package as the candidate. The other reports, using a cached result, whether any installed
 * activity handles inserting a browser bookmark.
 */
package com.lenovo.ideafriend.mms.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Browser;

public class SmsCommonUtils {
	/**
	 * -2 means not yet queried; after the first call it holds the number of matching activities.
	 */
	private static int supportSaveBookmarkState = -2;

	static void openSetDefaultSMSAppDialog(Activity activity) {
		Intent intent = new Intent(
				"android.provider.Telephony.ACTION_CHANGE_DEFAULT");
		intent.putExtra("package", activity.getPackageName());
		activity.startActivity(intent);
	}

	public static boolean supportSaveBookmark(Context context) {
		if (supportSaveBookmarkState == -2) {
			Intent intent = new Intent("android.intent.action.INSERT",
					android.provider.Browser.BOOKMARKS_URI);
			PackageManager pckManager = context.getPackageManager();
			// The query runs once per process, and the cached count is never refreshed afterwards.
			supportSaveBookmarkState = pckManager.queryIntentActivities(intent,
					0).size();
		}
		return supportSaveBookmarkState >= 1;
	}

}
