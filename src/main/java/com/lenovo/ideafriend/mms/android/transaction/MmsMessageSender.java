/*
 * Prepares a stored MMS for sending and hands it on. The PDU at the given URI is loaded and
 * checked to be a send request, its headers are filled from the preferences and the send time, and
 * it is moved to the outbox. After that, either a row in the schedule table records it or
 * TransactionService is started to send it now. setIsScheduledMsg must be called before
 * sendMessage or sendMessageGemini for the schedule to apply; both send methods share one path and
 * differ only in the SIM id.
 */
package com.lenovo.ideafriend.mms.android.transaction;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Telephony.Mms;

import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.pdu.SendReq;
import com.lenovo.ideafriend.mms.lenovo.schedule.ScheduleDBHelper;

/**
 * {@link MessageSender} for a stored MMS: fills in the send headers, moves the message to the
 * outbox and has {@link TransactionService} send it.
 */
public class MmsMessageSender implements MessageSender {
    private final Context mContext;
    private final Uri mMessageUri;
    private final long mMessageSize;

    /**
     * Scheduling state set by setIsScheduledMsg; the time is in milliseconds and is read only
     * while mIsScheduledMsg is true.
     */
    private boolean mIsScheduledMsg;
    private long mScheduledTimeInMills;

    private static final boolean DEFAULT_DELIVERY_REPORT_MODE = false;
    private static final boolean DEFAULT_READ_REPORT_MODE = false;
    /** One week in seconds. */
    private static final long DEFAULT_EXPIRY_TIME = 7L * 24L * 60L * 60L;
    private static final String DEFAULT_MESSAGE_CLASS = "personal";

    /**
     * messageSize is kept as given and written into the message-size header on send; a null
     * location fails here rather than at send time.
     */
    public MmsMessageSender(Context context, Uri location, long messageSize) {
        mContext = context;
        mMessageUri = location;
        mMessageSize = messageSize;

        if (mMessageUri == null) {
            throw new IllegalArgumentException("Null message URI.");
        }
    }

    @Override
    public boolean sendMessage(long token) throws MmsException {
        return send(token, -1);
    }

    @Override
    public boolean sendMessageGemini(long token, int simId) throws MmsException {
        return send(token, simId);
    }

    /** simId -1: no SIM chosen, the shared preferences give the report settings. */
    private boolean send(long token, int simId) throws MmsException {
        PduPersister persister = PduPersister.getPduPersister(mContext.getApplicationContext());
        GenericPdu pdu = persister.load(mMessageUri);
        // Only a send request can go out; any other loaded type throws MmsException before
        // anything in the store is changed.
        if (pdu.getMessageType() != PduHeaders.MESSAGE_TYPE_SEND_REQ) {
            throw new MmsException("Invalid message: " + pdu.getMessageType());
        }

        SendReq sendReq = (SendReq) pdu;
        updatePreferencesHeaders(sendReq, simId);
        sendReq.setMessageClass(DEFAULT_MESSAGE_CLASS.getBytes());
        if (mIsScheduledMsg) {
            // The PDU date is in seconds, so milliseconds are divided by 1000, e.g. 90500 ms gives
            // 90; a scheduled message carries its scheduled time instead of now.
            sendReq.setDate(mScheduledTimeInMills / 1000L);
        } else {
            sendReq.setDate(System.currentTimeMillis() / 1000L);
        }
        sendReq.setMessageSize(mMessageSize);
        // Headers are written while the message is still at its original URI; move returns the new
        // outbox URI, which is the one handed on afterwards.
        persister.updateHeaders(mMessageUri, sendReq);

        Uri sendUri = persister.move(mMessageUri, Mms.Outbox.CONTENT_URI);
        if (mIsScheduledMsg) {
            // A scheduled message stays in the outbox with only its schedule row, and no service
            // is started now.
            addToScheduledTable(sendUri, token, simId);
        } else {
            Intent intent = new Intent(mContext, TransactionService.class);
            intent.putExtra("uri", sendUri.toString());
            intent.putExtra("type", TransactionService.TYPE_SEND);
            mContext.startService(intent);
        }
        // Always true, the value MessageSender uses for a send the caller must wait on.
        return true;
    }

    private void addToScheduledTable(Uri uri, long token, int simId) {
        ContentResolver resolver = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("sched_msg_uri", uri.toString());
        // The caller's token goes into the thread_id column, and the last segment of the outbox
        // URI, e.g. 42 from .../outbox/42, becomes mms_id; simId may be -1.
        values.put("thread_id", token);
        values.put("send_time_mills", mScheduledTimeInMills);
        values.put("is_mms", 1);
        values.put("sim_id", simId);
        values.put("mms_id", uri.getLastPathSegment());
        resolver.insert(ScheduleDBHelper.ScheduleSms.CONTENT_URI, values);
    }

    /**
     * Expiry, priority and report headers from the preferences; with a SIM chosen the report
     * settings are read under keys prefixed with its id, e.g. "1_pref_key_mms_read_reports".
     */
    private void updatePreferencesHeaders(SendReq sendReq, int simId) throws MmsException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // e.g. simId 2 gives the key 2_pref_key_mms_delivery_reports; the expiry and priority keys
        // never take the prefix.
        String prefix = simId == -1 ? "" : Integer.toString(simId) + "_";

        sendReq.setExpiry(prefs.getLong("pref_key_mms_expiry", DEFAULT_EXPIRY_TIME));

        String priority = prefs.getString("pref_key_mms_priority", "Normal");
        // Any stored value other than High or Low, including the default Normal, gives normal
        // priority.
        if (priority.equals("High")) {
            sendReq.setPriority(PduHeaders.PRIORITY_HIGH);
        } else if (priority.equals("Low")) {
            sendReq.setPriority(PduHeaders.PRIORITY_LOW);
        } else {
            sendReq.setPriority(PduHeaders.PRIORITY_NORMAL);
        }

        boolean dr = prefs.getBoolean(prefix + "pref_key_mms_delivery_reports",
                DEFAULT_DELIVERY_REPORT_MODE);
        sendReq.setDeliveryReport(dr ? PduHeaders.VALUE_YES : PduHeaders.VALUE_NO);

        boolean rr = prefs.getBoolean(prefix + "pref_key_mms_read_reports",
                DEFAULT_READ_REPORT_MODE);
        sendReq.setReadReport(rr ? PduHeaders.VALUE_YES : PduHeaders.VALUE_NO);
    }

    @Override
    public void setIsScheduledMsg(boolean isScheduled, long timeInMills) {
        mIsScheduledMsg = isScheduled;
        mScheduledTimeInMills = timeInMills;
    }
}
