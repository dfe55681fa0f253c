/*
 * Handles blocked events off the main thread. Each intent sent by BlockerMonitorReceiver is
 * dispatched by its action to the matching SpamBlockerSuperHelper handler, one intent at a time,
 * on IntentService's worker thread.
 */
package com.lenovo.ideafriend.spamblocker.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.lenovo.ideafriend.mms.android.MmsConfig;
import com.lenovo.ideafriend.spamblocker.SpamBlockerSuperHelper;

public class BlockerWorkingService extends IntentService {
    private static final String TAG = BlockerWorkingService.class.getSimpleName();

    public BlockerWorkingService() {
        // The tag also names IntentService's worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if("action_call_block".equals(intent.getAction())) {
            String blockedNumber = intent.getStringExtra("phone_number");
            // A missing or empty number is dropped without calling the helper.
            if(blockedNumber != null && blockedNumber.length() > 0) {
                SpamBlockerSuperHelper.handleSpamCallReceived(getApplicationContext(), blockedNumber);
            }
        } else if("action_sms_block".equals(intent.getAction())) {
            // SMS and MMS handling run only while MmsConfig reports SMS as enabled; otherwise the
            // blocked message is not processed here.
            if (MmsConfig.isSmsEnabled(getApplicationContext())) {
                // The receiver never sets "errorCode", so any value comes from the original
                // broadcast's extras; 0 is used when it is absent.
                int errorCode = intent
                        .getIntExtra("errorCode", 0);
                SpamBlockerSuperHelper.handleSpamSmsReceived(getApplicationContext(), intent, errorCode);
            }
        } else if("action_mms_block".equals(intent.getAction())) {
            if (MmsConfig.isSmsEnabled(getApplicationContext())) {
                SpamBlockerSuperHelper.handleSpamMmsReceived(getApplicationContext(), intent);
            }
        } else {
            Log.d(TAG, "onHandleIntent: could not handle: " + intent);
        }
    }
}
