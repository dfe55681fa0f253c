/*
 * Broadcast receiver that reacts to any intent it gets by asking MessagingNotification to refresh
 * the new-message indicator without blocking. onReceive hands off to the overridable
 * onReceiveWithPrivilege, so a subclass can replace that step.
 */
package com.lenovo.ideafriend.mms.android.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lenovo.ideafriend.mms.android.MmsApp;

public class CancelNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        onReceiveWithPrivilege(context, intent);
    }
    
    protected void onReceiveWithPrivilege(final Context context, final Intent intent) {
        cancelNotification(context, 123);
    }

    private static void cancelNotification(final Context context, final int notificationId) {
    		// The id 123 passed in is only written to the log. The refresh uses the application
    		// context, not the receiver's context.
    		Log.d("mvdev", "mvdev cancelNotification, notificationId:"+notificationId);
        MessagingNotification.nonBlockingUpdateNewMessageIndicator(MmsApp.getApplication().getApplicationContext(),
                false, false);
    }
}
