package com.lenovo.ideafriend.mms.android.ui;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.LenovoFramework.adapter.LenovoAdapter;
import com.LenovoFramework.adapter.mms.LenovoSystemAdapter;
import com.lenovo.ideafriend.StaticUtility1;
import com.lenovo.ideafriend.utils.siminfo.SIMInfo;
import com.lenovo.ideafriend.mms.android.data.Conversation;
import com.lenovo.ideafriend.mms.android.transaction.SmsMessageSender;

/**
 * Sends an SMS to the recipients given in the intent data without asking the
 * user to confirm, or forwards the intent to the compose screen when "showUI" is set.
 */
public class NoConfirmationSendService extends Service {
    /**
     * Both this action and the standard one below are accepted; any other action stops the service
     * without sending.
     */
    public static final String SEND_NO_CONFIRM_INTENT_ACTION = "com.lenovo.ideafriend.mms.android.intent.action.SENDTO_NO_CONFIRMATION";
    public static final String SEND_NO_CONFIRM_GOOGLE_INTENT_ACTION = "com.android.mms.intent.action.SENDTO_NO_CONFIRMATION";
    private static final String TAG = "Mms/NoConfirmationSendService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        ComposeMessageActivity.log("NoConfirmationSendService onStartCommand");
        String action = intent.getAction();

        if(!SEND_NO_CONFIRM_INTENT_ACTION.equals(action) && !SEND_NO_CONFIRM_GOOGLE_INTENT_ACTION.equals(action)){
            ComposeMessageActivity.log("NoConfirmationSendService onStartCommand wrong action: " + action);
            stopSelf();
            return Service.START_NOT_STICKY;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            ComposeMessageActivity.log("Called to send SMS but no extras");
            stopSelf();
            return Service.START_NOT_STICKY;
        }
        
        String messageBody = extras.getString(Intent.EXTRA_TEXT); 
        Uri intentUri = intent.getData();
        // Recipients come from the intent's data URI, not from the extras.
        String recipients = Conversation.getRecipients(intentUri);

        boolean showUI = extras.getBoolean("showUI", false);
        // With showUI nothing is sent here, even when a body is present; the intent is only handed
        // on to the compose screen.
        if (showUI) {
            // When the showUI extra exists, we'll only show UI for the user to input message content. 
            // We'll NOT send the message immediately.
            if (TextUtils.isEmpty(recipients)) {
                ComposeMessageActivity.log("Recipient(s) cannot be empty");
            } else {
                    // Forward the intent to ComposeMessageActivityNoLockScreen to handle the case.
                    intent.setClassName(this, "com.lenovo.ideafriend.mms.android.ui.ComposeMessageActivityNoLockScreen");
                    // Required because the activity is started from a service context, not from an
                    // activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    StaticUtility1.setActivityIntentInternalComponent(this, intent);
                    startActivity(intent);
            }
            // Since we only show UI here, no messages would be sent. We need to stop this service itself.
            stopSelf();
            return Service.START_NOT_STICKY;
        }
        
        // A send needs both recipients and a body; either one empty ends the service without
        // sending.
        if (TextUtils.isEmpty(recipients) || TextUtils.isEmpty(messageBody)) {
            // We don't want to send message with empty recipients or message.
            ComposeMessageActivity.log("Recipient(s) and/or message cannot be empty");
            stopSelf();
            return Service.START_NOT_STICKY;
        }

        // Recipients are ";"-separated, so "123;456" gives two destinations, "123" and "456".
        String []dests = TextUtils.split(recipients, ";");
        long threadId = 0;
        SmsMessageSender smsMessageSender = null;
        if (LenovoAdapter.DUALCARD_SUPPORT) {
            int simId;
            // On Qualcomm the extra holds a slot index that must be mapped to a SIM id; on other
            // platforms the extra already is the SIM id.
            if (LenovoAdapter.getPlatForm() == LenovoAdapter.Platform.QUALCOMM) {
                // We got the slot Id, so we need to get the SIM ID to call
                // constructor SmsMessageSender().
                int slotId = extras.getInt(LenovoSystemAdapter.LENOVO_SIM_ID_KEY);
                simId = (int)SIMInfo.getSimIdBySlot(this, slotId);
            } else {
                simId = extras.getInt(LenovoSystemAdapter.LENOVO_SIM_ID_KEY);
            }
            smsMessageSender = new SmsMessageSender(this, dests, messageBody, threadId, simId);
        } else {
            smsMessageSender = new SmsMessageSender(this, dests, messageBody, threadId);
        }
        // A send failure is only logged; the service still stops and nothing is retried.
        try {
            smsMessageSender.sendMessage(threadId);
        } catch (Exception e) {
            Log.e(TAG, "Failed to send SMS message, threadId=" + threadId, e);
        }
        stopSelf();

        // Not sticky, so the system does not restart the service once it has stopped.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
