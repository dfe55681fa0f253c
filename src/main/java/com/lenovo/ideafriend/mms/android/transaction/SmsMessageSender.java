package com.lenovo.ideafriend.mms.android.transaction;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Telephony.Sms;
import android.provider.Telephony.Sms.Inbox;
import android.util.Log;

import com.google.android.mms.MmsException;
import com.lenovo.adapter.IdeafriendMsgAdapter;
import com.lenovo.ideafriend.mms.lenovo.schedule.ScheduleDBHelper;

/**
 * Sends a text to every destination: one row a destination goes into the queued box (or, for a
 * scheduled message, the outbox with the scheduled time and a row in the schedule table, which the
 * alarm side sends from), otherwise SEND_MESSAGE tells SmsReceiver to
 * send the queued rows one by one.
 */
public class SmsMessageSender implements MessageSender {
    private static final String TAG = "Mms/SmsMessageSender";

    /** Broadcast to SmsReceiver: send the next queued message. */
    public static final String ACTION_SEND_MESSAGE =
            "com.lenovo.ideafriend.mms.android.transaction.SEND_MESSAGE";
    /**
     * SEND_MESSAGE is addressed to this class explicitly.
     */
    static final String SMS_RECEIVER_CLASS =
            "com.lenovo.ideafriend.mms.android.transaction.SmsReceiver";
    /** Extra of SEND_MESSAGE and of the sent reports: the SIM to send through (the adapters' key). */
    public static final String EXTRA_SIM_ID = IdeafriendMsgAdapter.LENOVO_SIM_ID_KEY;

    protected final Context mContext;
    protected final int mNumberOfDests;
    private final String[] mDests;
    protected final String mMessageText;
    protected final String mServiceCenter;
    protected final long mThreadId;
    /**
     * Set once at construction, so every queued row of one send has the same date.
     */
    protected long mTimestamp;
    /**
     * 0 unless a SIM is given, either to the constructor or to sendMessageGemini.
     */
    protected int mSimId = 0;
    private boolean mIsScheduledMsg = false;
    private long mScheduledTimeInMills = -1;

    // Default preference values
    private static final boolean DEFAULT_DELIVERY_REPORT_MODE = false;

    private static final String[] SERVICE_CENTER_PROJECTION = new String[] {
        Sms.Conversations.REPLY_PATH_PRESENT,
        Sms.Conversations.SERVICE_CENTER,
    };

    private static final int COLUMN_REPLY_PATH_PRESENT = 0;
    private static final int COLUMN_SERVICE_CENTER     = 1;

    public SmsMessageSender(Context context, String[] dests, String msgText, long threadId) {
        mContext = context;
        mMessageText = msgText;
        // The destinations are copied, so later changes to the caller's array do not reach this
        // sender. A null array means no destinations, and queueMessage then throws.
        if (dests != null) {
            mNumberOfDests = dests.length;
            mDests = new String[mNumberOfDests];
            System.arraycopy(dests, 0, mDests, 0, mNumberOfDests);
        } else {
            mNumberOfDests = 0;
            mDests = null;
        }
        mTimestamp = System.currentTimeMillis();
        mThreadId = threadId;
        // Queries the inbox at construction time.
        mServiceCenter = getOutgoingServiceCenter(mThreadId);
    }

    public SmsMessageSender(Context context, String[] dests, String msgText, long threadId,
            int simId) {
        this(context, dests, msgText, threadId);
        mSimId = simId;
    }

    @Override
    public void setIsScheduledMsg(boolean isSchedule, long time) {
        mIsScheduledMsg = isSchedule;
        mScheduledTimeInMills = time;
    }

    @Override
    public boolean sendMessage(long token) throws MmsException {
        return queueMessage(token);
    }

    @Override
    public boolean sendMessageGemini(long token, int simId) throws MmsException {
        // The chosen SIM also stays for later sends from this object.
        mSimId = simId;
        return queueMessage(token);
    }

    private boolean queueMessage(long token) throws MmsException {
        if ((mMessageText == null) || (mNumberOfDests == 0)) {
            // Don't try to send an empty message.
            throw new MmsException("Null message body or dest.");
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        boolean requestDeliveryReport = prefs.getBoolean("pref_key_sms_delivery_reports",
                DEFAULT_DELIVERY_REPORT_MODE);

        for (int i = 0; i < mNumberOfDests; i++) {
            try {
                // A scheduled row goes to the outbox, not the queued box. sendFirstQueuedMessage
                // reads only the queued box, so it does not send this row early.
                if (mIsScheduledMsg) {
                    // A scheduled row is dated with its send time, not with the construction time.
                    Uri uri = Sms.addMessageToUri(mContext.getContentResolver(),
                            Uri.parse("content://sms/outbox"), mDests[i], mMessageText, null,
                            mScheduledTimeInMills, true /* read */, requestDeliveryReport,
                            mThreadId);
                    addToScheduledTable(uri);
                } else {
                    Sms.addMessageToUri(mContext.getContentResolver(),
                            Uri.parse("content://sms/queued"), mDests[i], mMessageText, null,
                            mTimestamp, true /* read */, requestDeliveryReport, mThreadId);
                }
            } catch (SQLiteException e) {
                // A failed insert for one destination is handed to SqliteWrapper. If that returns
                // normally, the loop goes on with the next destination.
                SqliteWrapper.checkSQLiteException(mContext, e);
            }
        }
        // One broadcast sends all the queued rows, since SmsReceiver takes them one at a time in
        // date order.
        if (!mIsScheduledMsg) {
            // Tells SmsReceiver to send the queued messages out.
            Intent intent = new Intent(ACTION_SEND_MESSAGE);
            intent.setClassName(mContext, SMS_RECEIVER_CLASS);
            intent.putExtra(EXTRA_SIM_ID, mSimId);
            mContext.sendBroadcast(intent);
        }
        // Returns false in both the scheduled and the immediate case.
        return false;
    }

    /** Registers the outbox row with the schedule table, which the alarm service sends from. */
    private void addToScheduledTable(Uri uri) {
        ContentValues cv = new ContentValues();
        cv.put("sched_msg_uri", uri.toString());
        cv.put("send_time_mills", mScheduledTimeInMills);
        // 0 marks an SMS row; the MMS sender writes 1 and an mms_id instead of an sms_id.
        cv.put("is_mms", 0);
        cv.put("thread_id", mThreadId);
        // The SMS row id is the last segment of the outbox uri.
        cv.put("sms_id", uri.getLastPathSegment());
        cv.put("sim_id", mSimId);
        mContext.getContentResolver().insert(ScheduleDBHelper.ScheduleSms.CONTENT_URI, cv);
    }

    /**
     * The service center of the newest received message in the thread, when that message asked
     * for replies through it (reply path); null otherwise.
     */
    private String getOutgoingServiceCenter(long threadId) {
        Cursor cursor = null;
        try {
            cursor = SqliteWrapper.query(mContext, mContext.getContentResolver(),
                    Inbox.CONTENT_URI, SERVICE_CENTER_PROJECTION,
                    "thread_id = ?", new String[] { String.valueOf(threadId) }, "date DESC");
            if ((cursor == null) || !cursor.moveToFirst()) {
                return null;
            }
            boolean replyPathPresent = (1 == cursor.getInt(COLUMN_REPLY_PATH_PRESENT));
            return replyPathPresent ? cursor.getString(COLUMN_SERVICE_CENTER) : null;
        } catch (RuntimeException e) {
            Log.w(TAG, "getOutgoingServiceCenter: " + e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
