package com.lenovo.ideafriend.mms.android.transaction;

import android.content.Context;
import android.content.Intent;

/**
 * SMS receiver that handles incoming messages with privilege.
 */
public class PrivilegedSmsReceiver extends SmsReceiver {

	/**
	 * Passes true so the shared handling in SmsReceiver runs in its privileged mode.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		onReceiveWithPrivilege(context, intent, true);

	}

}
