package com.lenovo.lenovoabout.update.base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a web page and starts an e-mail to an address in the apps that handle them.
 */
public class IntentHelper {
	Context mContext;

	public IntentHelper(Context context) {
		mContext = context;
	}

	/** An address without a scheme is opened as http. */
	public boolean openUrl(String url) {
		if (url == null || url.length() == 0) {
			return false;
		}
		if (!url.contains("://")) {
			url = "http://" + url;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		return start(intent);
	}

	public boolean sendEmail(String email) {
		if (email == null || email.length() == 0) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
		return start(intent);
	}

	private boolean start(Intent intent) {
		// A context that is not an activity can only start an activity in a new task, or
		// startActivity throws.
		if (!(mContext instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			mContext.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			MyLog.e(IntentHelper.class.getSimpleName(), "no app for %s", intent.getData());
			return false;
		}
	}
}
