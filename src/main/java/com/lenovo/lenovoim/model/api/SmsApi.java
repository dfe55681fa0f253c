package com.lenovo.lenovoim.model.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;

import com.lenovo.adapter.IdeafriendMsgAdapter;
import com.lenovo.ideafriend.mms.android.transaction.SmsReceiver;
import com.lenovo.imsdk.util.LogUtil;

/**
 * Sends a plain SMS the way the messaging app does: the message is queued in the SMS provider for its
 * thread and card, and the messaging app's SmsReceiver is told to send what is queued; it reports
 * the outcome with the SEND_SMS_SUCCESS / SEND_SMS_FAIL broadcasts.
 */
public class SmsApi {
    private static final Uri QUEUED_URI = Uri.parse("content://sms/queued");
    private static final String ACTION_SEND_MESSAGE = "com.lenovo.ideafriend.mms.android.transaction.SEND_MESSAGE";

    /**
     * @return the queued message's uri, or null when it could not be queued
     */
    public static Uri sendSms(Context context, String address, String text, long time, int simId) {
        Uri uri = null;
        try {
            // Creates the conversation thread if the address has none yet, so the queued message
            // belongs to a thread.
            long threadId = Telephony.Threads.getOrCreateThreadId(context, address);
            uri = IdeafriendMsgAdapter.SmsAp.addMessageToUri(context.getContentResolver(), QUEUED_URI, address,
                    text, null, time, true, false, threadId, simId);
        } catch (Exception e) {
            // Any failure leaves uri null, so nothing is broadcast and null is returned.
            LogUtil.error(SmsApi.class, "sendSms", e);
        }
        if (uri != null) {
            // An explicit component, so only the messaging app's SmsReceiver gets the send
            // request.
            Intent intent = new Intent(ACTION_SEND_MESSAGE, null, context, SmsReceiver.class);
            // Tells the receiver which card the queued message is sent from.
            intent.putExtra(IdeafriendMsgAdapter.LENOVO_SIM_ID_KEY, simId);
            context.sendBroadcast(intent);
        }
        return uri;
    }
}
