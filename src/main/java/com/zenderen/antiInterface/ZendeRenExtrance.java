package com.zenderen.antiInterface;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

/**
 * Entry into the security app (safecenter): opens its page for the given list type. Throws
 * ActivityNotFoundException when the security app is not installed.
 */
public class ZendeRenExtrance {
	private static final String SAFECENTER_PACKAGE = "com.lenovo.safecenter";

	public static void startZendeRenPage(Context context, int type) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(SAFECENTER_PACKAGE);
		if (intent == null) {
			throw new ActivityNotFoundException(SAFECENTER_PACKAGE + " is not installed");
		}
		intent.putExtra("type", type);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
