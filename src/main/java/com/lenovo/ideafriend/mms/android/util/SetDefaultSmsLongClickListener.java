/*
 * Long-click listener that asks SmsCommonUtils to open the change-default-SMS-app dialog for its
 * activity field, then returns true to consume the long click. The activity field must be set
 * before any long click arrives.
 */
package com.lenovo.ideafriend.mms.android.util;

import android.app.Activity;
import android.view.View;

final class SetDefaultSmsLongClickListener implements
		android.view.View.OnLongClickListener {
	Activity activity;

	public boolean onLongClick(View view) {
		SmsCommonUtils.openSetDefaultSMSAppDialog(activity);
		return true;
	}

}
