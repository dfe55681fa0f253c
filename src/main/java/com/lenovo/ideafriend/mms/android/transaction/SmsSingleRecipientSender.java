package com.lenovo.ideafriend.mms.android.transaction;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony.Sms;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.util.Log;

import com.google.android.mms.MmsException;

import java.util.ArrayList;

/**
 * Sends one stored SMS row to its one recipient: the row moves to the outbox and the text goes
 * to SmsManager in parts; each part reports back to SmsReceiver (MESSAGE_SENT), the last one
 * asking it to send the next queued message.
 */
public class SmsSingleRecipientSender extends SmsMessageSender {
    private static final String TAG = "Mms/SmsSingleRecipientSender";

    /** Report of SmsManager for each part sent. */
    public static final String MESSAGE_SENT_ACTION =
            "com.lenovo.ideafriend.mms.android.transaction.MESSAGE_SENT";
    /** Extra of the last part's report: send the next queued message. */
    public static final String EXTRA_MESSAGE_SENT_SEND_NEXT = "SendNextMsg";
    /** Report of the delivery of the last part. */
    public static final String MESSAGE_STATUS_RECEIVED_ACTION =
            "com.lenovo.ideafriend.mms.android.transaction.MessageStatusReceiver.MESSAGE_STATUS_RECEIVED";

    private final boolean mRequestDeliveryReport;
    private String mDest;
    private Uri mUri;

    public SmsSingleRecipientSender(Context context, String dest, String msgText, long threadId,
            boolean requestDeliveryReport, Uri uri) {
        super(context, null, msgText, threadId);
        mRequestDeliveryReport = requestDeliveryReport;
        mDest = dest;
        mUri = uri;
    }

    public SmsSingleRecipientSender(Context context, String dest, String msgText, long threadId,
            boolean requestDeliveryReport, Uri uri, int simId) {
        this(context, dest, msgText, threadId, requestDeliveryReport, uri);
        mSimId = simId;
    }

    @Override
    public boolean sendMessage(long token) throws MmsException {
        if (mMessageText == null) {
            // Don't try to send an empty message, and destination should be just
            // one.
            throw new MmsException("Null message body or have multiple destinations.");
        }
        SmsManager smsManager = SmsManager.getDefault();
        ArrayList<String> messages = smsManager.divideMessage(mMessageText);
        // Strips separators from the number before sending.
        mDest = PhoneNumberUtils.stripSeparators(mDest);
        int messageCount = messages.size();

        if (messageCount == 0) {
            // Don't try to send an empty message.
            throw new MmsException("SmsMessageSender.sendMessage: divideMessage returned " +
                    "empty messages. Original message is \"" + mMessageText + "\"");
        }

        boolean moved = Sms.moveMessageToFolder(mContext, mUri, Sms.MESSAGE_TYPE_OUTBOX, 0);
        if (!moved) {
            throw new MmsException("SmsMessageSender.sendMessage: couldn't move message " +
                    "to outbox: " + mUri);
        }

        ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>(messageCount);
        ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>(messageCount);
        for (int i = 0; i < messageCount; i++) {
            if (mRequestDeliveryReport && (i == (messageCount - 1))) {
                // Only the last part asks for a delivery report.
                Intent statusIntent = new Intent(MESSAGE_STATUS_RECEIVED_ACTION, mUri);
                statusIntent.setClassName(mContext, SMS_RECEIVER_CLASS);
                deliveryIntents.add(PendingIntent.getBroadcast(mContext, 0, statusIntent, 0));
            } else {
                deliveryIntents.add(null);
            }
            Intent intent = new Intent(MESSAGE_SENT_ACTION, mUri);
            intent.setClassName(mContext, SMS_RECEIVER_CLASS);
            intent.putExtra(EXTRA_SIM_ID, mSimId);
            int requestCode = 0;
            if (i == messageCount - 1) {
                // Changing the requestCode so that a different pending intent
                // is created for the last fragment with
                // EXTRA_MESSAGE_SENT_SEND_NEXT set to true.
                requestCode = 1;
                intent.putExtra(EXTRA_MESSAGE_SENT_SEND_NEXT, true);
            }
            sentIntents.add(PendingIntent.getBroadcast(mContext, requestCode, intent, 0));
        }
        try {
            smsManager.sendMultipartTextMessage(mDest, mServiceCenter, messages, sentIntents,
                    deliveryIntents);
        } catch (Exception ex) {
            Log.e(TAG, "SmsMessageSender.sendMessage: caught", ex);
            throw new MmsException("SmsMessageSender.sendMessage: caught " + ex +
                    " from SmsManager.sendMultipartTextMessage()");
        }
        return false;
    }

    @Override
    public boolean sendMessageGemini(long token, int simId) throws MmsException {
        mSimId = simId;
        return sendMessage(token);
    }
}
