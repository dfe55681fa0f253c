/*
 * Click listener that starts the stored smsAppIntent from the stored activity. Both
 * package-private fields must be assigned before the first click.
 */
package com.lenovo.ideafriend.mms.android.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class SmsAppLaunchClickListener implements
		android.view.View.OnClickListener {
	Activity activity;
	Intent smsAppIntent;

	public void onClick(View view) {
		activity.startActivity(smsAppIntent);
	}

}
