package com.lenovo.ideafriend.mms.android.transaction;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony.Sms;
import android.provider.Telephony.Sms.Inbox;
import android.provider.Telephony.Threads;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

import com.google.android.mms.MmsException;

/**
 * The SMS receiver of the messaging part. It stores an incoming SMS in the inbox and runs
 * IncomingMessageHandler; it sends the queued messages one by one (SEND_MESSAGE) and files each
 * after SmsManager's report (MESSAGE_SENT) in the sent or failed box, telling the result with
 * SEND_SMS_SUCCESS / SEND_SMS_FAIL, and files its delivery report (MESSAGE_STATUS_RECEIVED) as its
 * status; an IM message stored by the IM part is handled as incoming.
 * Only the privileged receiver (PrivilegedSmsReceiver, the SMS_DELIVER one) stores messages.
 */
public class SmsReceiver extends BroadcastReceiver {
    /**
     * Tag of the log lines written when a receive, a send or a status report fails.
     */
    private static final String TAG = "Mms/SmsReceiver";

    public static final String RECEIVER_IDEACHAT_MSG_ACTION =
            "com.lenovo.ideafriend.mms.android.transaction.RECEIVER_IDEACHAT_MSG";
    public static final String SEND_SMS_SUCCESS_ACTION =
            "com.lenovo.ideafriend.mms.android.transaction.SEND_SMS_SUCCESS";
    public static final String SEND_SMS_FAIL_ACTION =
            "com.lenovo.ideafriend.mms.android.transaction.SEND_SMS_FAIL";

    private static final String[] SEND_PROJECTION = new String[] {
        Sms._ID,        //0
        Sms.THREAD_ID,  //1
        Sms.ADDRESS,    //2
        Sms.BODY,       //3
        Sms.STATUS,     //4
    };

    /**
     * Keeps two SEND_MESSAGE or MESSAGE_SENT broadcasts from both taking the same oldest queued
     * row. Java monitors are reentrant, so the recursive calls inside do not deadlock.
     */
    private static final Object sSendLock = new Object();

    @Override
    public void onReceive(Context context, Intent intent) {
        // The plain receiver is never privileged, so it never stores an incoming SMS.
        onReceiveWithPrivilege(context, intent, false);
    }

    protected void onReceiveWithPrivilege(Context context, Intent intent, boolean privileged) {
        String action = intent.getAction();
        // Only the privileged receiver stores incoming messages, so none is stored twice.
        if (!privileged && (Sms.Intents.SMS_DELIVER_ACTION.equals(action)
                || Sms.Intents.SMS_RECEIVED_ACTION.equals(action))) {
            return;
        }
        // SMS_RECEIVED is dropped even when privileged; only SMS_DELIVER is stored.
        if (Sms.Intents.SMS_DELIVER_ACTION.equals(action)) {
            handleSmsReceived(context, intent);
        } else if (SmsMessageSender.ACTION_SEND_MESSAGE.equals(action)) {
            // Without the extra, the message is sent through SIM 0.
            sendFirstQueuedMessage(context, intent.getIntExtra(SmsMessageSender.EXTRA_SIM_ID, 0));
        } else if (SmsSingleRecipientSender.MESSAGE_SENT_ACTION.equals(action)) {
            // The result code is the one SmsManager set on the sent pending intent.
            handleSmsSent(context, intent, getResultCode());
        } else if (RECEIVER_IDEACHAT_MSG_ACTION.equals(action)) {
            // The uri is the row already stored by the IM part, so it is not stored again here.
            IncomingMessageHandler.handleMessageReceived(context, intent.getData(), true);
        } else if (SmsSingleRecipientSender.MESSAGE_STATUS_RECEIVED_ACTION.equals(action)) {
            handleStatusReport(context, intent);
        }
    }

    /** Files the delivery report SmsManager hands on (its "pdu") as the sent message's status. */
    private static void handleStatusReport(Context context, Intent intent) {
        byte[] pdu = intent.getByteArrayExtra("pdu");
        // The format names the PDU encoding ("3gpp" or "3gpp2") needed to parse it.
        SmsMessage report = pdu == null ? null
                : SmsMessage.createFromPdu(pdu, intent.getStringExtra("format"));
        if (report == null || !report.isStatusReportMessage()) {
            Log.e(TAG, "handleStatusReport: no status report in " + intent);
            return;
        }
        ContentValues values = new ContentValues(1);
        values.put(Sms.STATUS, report.getStatus());
        // The intent data is the uri of the sent row to update. Only its status column changes.
        context.getContentResolver().update(intent.getData(), values, null, null);
    }

    private void handleSmsReceived(Context context, Intent intent) {
        SmsMessage[] msgs = Sms.Intents.getMessagesFromIntent(intent);
        // A broadcast without a readable first part stores nothing.
        if (msgs == null || msgs.length == 0 || msgs[0] == null) {
            Log.e(TAG, "handleSmsReceived: no message in " + intent);
            return;
        }
        Uri messageUri = storeMessage(context, msgs);
        IncomingMessageHandler.handleMessageReceived(context, messageUri);
    }

    /** Stores the parts of one incoming SMS as one inbox row of its sender's thread. */
    private static Uri storeMessage(Context context, SmsMessage[] msgs) {
        // The header fields of a multipart message come from its first part.
        SmsMessage sms = msgs[0];
        ContentValues values = new ContentValues();
        values.put(Inbox.ADDRESS, sms.getDisplayOriginatingAddress());
        // DATE is the time of receipt on the device. DATE_SENT is the service center's timestamp.
        values.put(Inbox.DATE, System.currentTimeMillis());
        values.put(Inbox.DATE_SENT, sms.getTimestampMillis());
        values.put(Inbox.PROTOCOL, sms.getProtocolIdentifier());
        values.put(Inbox.READ, 0);
        // Unread and unseen, so the message counts as new in the "seen = 0" notification query.
        values.put(Inbox.SEEN, 0);
        // A subject is stored only when it is not empty.
        if (sms.getPseudoSubject().length() > 0) {
            values.put(Inbox.SUBJECT, sms.getPseudoSubject());
        }
        values.put(Inbox.REPLY_PATH_PRESENT, sms.isReplyPathPresent() ? 1 : 0);
        values.put(Inbox.SERVICE_CENTER, sms.getServiceCenterAddress());

        StringBuilder body = new StringBuilder();
        // The parts are joined in the order they arrived. Null parts and null bodies are skipped.
        for (SmsMessage part : msgs) {
            if (part != null && part.getDisplayMessageBody() != null) {
                body.append(part.getDisplayMessageBody());
            }
        }
        values.put(Inbox.BODY, body.toString());

        String address = values.getAsString(Sms.ADDRESS);
        // An empty or missing sender is stored as "Unknown", so the thread lookup always gets an
        // address.
        if (address == null || address.length() == 0) {
            address = "Unknown";
            values.put(Sms.ADDRESS, address);
        }
        values.put(Sms.THREAD_ID, Threads.getOrCreateThreadId(context, address));

        ContentResolver resolver = context.getContentResolver();
        return resolver.insert(Inbox.CONTENT_URI, values);
    }

    /**
     * Sends the oldest queued message; the next one goes when SmsManager reported the last part
     * of this one (MESSAGE_SENT with SendNextMsg).
     */
    static void sendFirstQueuedMessage(Context context, int simId) {
        synchronized (sSendLock) {
            Cursor c = context.getContentResolver().query(Uri.parse("content://sms/queued"),
                    SEND_PROJECTION, null, null, "date ASC");
            if (c == null) {
                return;
            }
            try {
                if (!c.moveToFirst()) {
                    return;
                }
                String msgText = c.getString(3);
                String address = c.getString(2);
                long threadId = c.getLong(1);
                int status = c.getInt(4);
                int msgId = c.getInt(0);
                Uri msgUri = Uri.withAppendedPath(Sms.CONTENT_URI, String.valueOf(msgId));

                SmsSingleRecipientSender sender = new SmsSingleRecipientSender(context, address,
                        msgText, threadId, status == Sms.STATUS_PENDING, msgUri, simId);
                try {
                    sender.sendMessage(-1);
                } catch (MmsException e) {
                    Log.e(TAG, "sendFirstQueuedMessage: failed to send message " + msgUri, e);
                    boolean moved = Sms.moveMessageToFolder(context, msgUri,
                            Sms.MESSAGE_TYPE_FAILED, SmsManager.RESULT_ERROR_GENERIC_FAILURE);
                    MessagingNotification.updateSendFailedNotification(context);
                    broadcastSendResult(context, SEND_SMS_FAIL_ACTION, simId);
                    // Go on with the remaining queued messages.
                    if (moved) {
                        sendFirstQueuedMessage(context, simId);
                    }
                }
            } finally {
                c.close();
            }
        }
    }

    /** Files a sent message in the sent box, or in the failed box when SmsManager failed. */
    private static void handleSmsSent(Context context, Intent intent, int resultCode) {
        Uri uri = intent.getData();
        int simId = intent.getIntExtra(SmsMessageSender.EXTRA_SIM_ID, 0);
        boolean sendNextMsg = intent.getBooleanExtra(
                SmsSingleRecipientSender.EXTRA_MESSAGE_SENT_SEND_NEXT, false);

        if (resultCode == Activity.RESULT_OK) {
            // Only the last part moves the message to the sent box.
            if (sendNextMsg) {
                if (!Sms.moveMessageToFolder(context, uri, Sms.MESSAGE_TYPE_SENT, 0)) {
                    Log.e(TAG, "handleSmsSent: failed to move message " + uri + " to sent folder");
                }
                broadcastSendResult(context, SEND_SMS_SUCCESS_ACTION, simId);
                // The next queued message starts only after this one is fully sent.
                sendFirstQueuedMessage(context, simId);
            }
        } else {
            Log.w(TAG, "handleSmsSent: " + uri + " failed, result " + resultCode);
            // Any failing part moves the message to the failed box, even before its last part is
            // reported.
            Sms.moveMessageToFolder(context, uri, Sms.MESSAGE_TYPE_FAILED, resultCode);
            MessagingNotification.updateSendFailedNotification(context);
            broadcastSendResult(context, SEND_SMS_FAIL_ACTION, simId);
            if (sendNextMsg) {
                sendFirstQueuedMessage(context, simId);
            }
        }
    }

    private static void broadcastSendResult(Context context, String action, int simId) {
        Intent result = new Intent(action);
        // The SIM goes under "slot", not under EXTRA_SIM_ID.
        result.putExtra("slot", simId);
        context.sendBroadcast(result);
    }
}
