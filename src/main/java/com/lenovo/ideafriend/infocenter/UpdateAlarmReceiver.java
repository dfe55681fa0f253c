/*
 * Runs an update check on each broadcast it receives, using the shared handler, which is created
 * with this Context if none exists yet.
 */
package com.lenovo.ideafriend.infocenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UpdateAlarmReceiver extends BroadcastReceiver {
    private final String TAG = "UpdateAlarmReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(TAG,"I am AlarmReceiver,I receive the message");
        SUSHandler SUShandler = SUSHandler.getInstance(context);
        if (SUShandler != null){
            SUShandler.startCheckUpdate();
        }
    }
}
