package com.lenovo.anyshare.sdk;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the SDK of the contact-clone app (anyshare): it asks the device whether an app
 * handles the clone app's export/import action and starts that app for it. Without the clone app
 * on the device nothing handles the actions: isSupported answers false and the start calls throw
 * ActivityNotFoundException.
 */
public class CloneAppSDK {

	public static boolean isSupported(Context context, String action) {
		return context.getPackageManager().resolveActivity(new Intent(action), 0) != null;
	}

	public static void startExport(Context context, String action) {
		start(context, action);
	}

	public static void startImport(Context context, String action) {
		start(context, action);
	}

	private static void start(Context context, String action) {
		Intent intent = new Intent(action);
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
