/*
 * Sends scheduled SMS and MMS messages when their alarm fires, and keeps a wall-clock alarm armed
 * for the next one. onStartCommand hands every start intent to a handler on a shared background
 * looper. The handler either arms an alarm (schedule action) or sends a due message (time-up
 * action), then reports the start id back through AlarmReceiver. Pending messages are rows in the
 * schedule provider, ordered by send_time_mills, and a row is deleted once its send has been
 * handed off. On dual-SIM builds a static field tracks the last SIM used, so a send on a different
 * SIM can be delayed.
 */
package com.lenovo.ideafriend.mms.lenovo.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Telephony;
import android.util.Log;

import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.adapter.IdeafriendMsgAdapter;
import com.lenovo.ideafriend.mms.android.transaction.SmsReceiver;
import com.lenovo.ideafriend.mms.android.transaction.TransactionService;
import com.lenovo.ideafriend.mms.android.util.SendingProgressTokenManager;
import com.lenovo.ideafriend.utils.IdeafriendHandlerThread;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Listens for alarm intents, and sends scheduled msgs.
 */
public class AlarmReceiverService extends Service {

    public static final String SCHEDULED_MSG_TIME_UP_ACTION = "com.lenovo.ideafriend.time_up";

    private static final String TAG = "AlarmReciverService";

    private static final String SCHEDULE_SMS_ACTION = "com.lenovo.scheduld_msg_action";

    /**
     * Bound to the looper of the shared IdeafriendHandlerThread, so queries and sends run off the
     * main thread. It also runs the delayed SMS sends.
     */
    private ServiceHandler mServiceHandler;

    /**
     * SIM id of the last SMS handed to the sender. As a static int it starts at 0 and lasts across
     * service instances within the process.
     */
    private static int sLastSimId;

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // arg1 holds the start id and obj holds the start intent, as packed by onStartCommand.
            int serviceId = msg.arg1;
            Intent intent = (Intent) msg.obj;
            if (intent != null) {
                String action = intent.getAction();

                if (SCHEDULE_SMS_ACTION.equals(action)) {
                    ScheduledMsg scheduledMsg = intent.getParcelableExtra("scheduledmsg");

                    if (scheduledMsg != null) {
                        // The intent already carries the message, so its send time is armed
                        // directly without reading the table.
                        scheduleNextMsg(scheduledMsg);
                    } else {
                        // scheduler msg may deleted, at the same time, there have other msg in
                        // schedule db, so we need schedule next msg
                        // to avoid miss schedule message.
                        scheduleNextMsg();
                    }
                    AlarmReceiver.finishStartingService(AlarmReceiverService.this, serviceId);
                } else if (SCHEDULED_MSG_TIME_UP_ACTION.equals(action)) {
                    ScheduledMsg scheduledMsg = intent.getParcelableExtra("scheduledmsg");

                    if (scheduledMsg != null) {
                        sendScheduledMsg(scheduledMsg);
                    } else {
                        // Falls back to the row id that setNextAlarm stores alongside the parcel.
                        // A missing extra gives -1, which matches no row, so only the next alarm
                        // gets set.
                        long id = intent.getLongExtra("_id", -1);
                        sendScheduledMsgAndScheduleNext(id);
                    }
                    AlarmReceiver.finishStartingService(AlarmReceiverService.this, serviceId);
                }
            }
        }
    }

    @Override
    public void onCreate() {
        mServiceHandler = new ServiceHandler(IdeafriendHandlerThread.getInstance().getLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        // Work is queued rather than done here so the call returns quickly. With START_NOT_STICKY,
        // the system does not restart a killed service with a null intent.
        mServiceHandler.sendMessage(msg);

        Log.e(TAG, "onStartCommand, intent = " + intent.getAction());
        return Service.START_NOT_STICKY;
    }

    public static String formatTime(long time) {
        // A new formatter is built on each call and uses the device's default time zone and
        // locale.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        return formatter.format(new Date(time));
    }

    private void sendScheduledMsg(ScheduledMsg scheduledMsg) {
        // An isMms of 1 means MMS; any other value is sent as SMS.
        if (scheduledMsg.isMms == 1) {
            sendScheduledMms(scheduledMsg);
        } else {
            sendScheduledSms(scheduledMsg);
        }
    }

    /**
     * send scheduled message, then schedule the next message.
     */
    private void sendScheduledMsgAndScheduleNext(long id) {
        Cursor cur = null;
        try {
            // The id is spliced into the selection as a number, so only that row is read.
            // ALL_PROJECTION is used so that fillFromCursor's fixed indexes line up.
            cur = getContentResolver().query(ScheduleDBHelper.ScheduleSms.CONTENT_URI, ScheduledMsg.ALL_PROJECTION,
                    "_id=" + id, null, null);

            Log.e(TAG, "sendScheduledMsgAndScheduleNext, id = " + id + ", cur=" + cur + ",count="
                    + ((cur != null) ? cur.getCount() : 0));
            if (cur != null) {
                if (cur.moveToFirst()) {
                    ScheduledMsg scheduledMsg = fillFromCursor(cur);

                    if (scheduledMsg.isMms == 1) {
                        sendScheduledMms(scheduledMsg);
                    } else {
                        sendScheduledSms(scheduledMsg);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "sendScheduledMsgAndScheduleNext,e=" + e.toString());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        // Runs after the finally block whether the row was found or sending threw, so the alarm
        // chain moves on to the earliest remaining row.
        scheduleNextMsg();

    }

    /**
     * Send scheduled Mms
     */
    private void sendScheduledMms(ScheduledMsg scheduledMsg) {
        Log.e(TAG, "sendScheduledMms, id = " + scheduledMsg.id);
        try {
            Uri uri = Uri.parse(scheduledMsg.scheduledUri);

            final long threadId = scheduledMsg.threadId;
            final int simId = scheduledMsg.simId;
            Log.e(TAG, "AlarmReceiverService URI=" + scheduledMsg.scheduledUri + " ,threadId="
                    + threadId + ", simId=" + simId);
            if (IdeafriendAdapter.DUALCARD_SUPPORT) {
                // The MMS id is the last path segment of the stored URI; for a URI ending in /42,
                // msgId is 42.
                long msgId = ContentUris.parseId(uri);
                // Finds this message's pending-messages row by passing the protocol and message id
                // as query parameters.
                Uri.Builder uriBuilder = Telephony.MmsSms.PendingMessages.CONTENT_URI.buildUpon();
                uriBuilder.appendQueryParameter("protocol", "mms");
                uriBuilder.appendQueryParameter("message", String.valueOf(msgId));

                Cursor cr = SqliteWrapper
                        .query(this, getContentResolver(), uriBuilder.build(),
                                null, null, null, null);
                if (cr != null) {
                    try {
                        // The SIM id is written only when exactly one pending row matches. Zero or
                        // several rows leave it unchanged and log a warning.
                        if (cr.getCount() == 1 && cr.moveToFirst()) {
                            ContentValues valuesforPending = new ContentValues();
                            valuesforPending.put(IdeafriendMsgAdapter.MmsAp.PENDING_SIM_ID, simId);
                            
                            int columnIndex = cr.getColumnIndexOrThrow("_id");
                            long value = cr.getLong(columnIndex);
                            
                            SqliteWrapper.update(this, this.getContentResolver(),
                                    Telephony.MmsSms.PendingMessages.CONTENT_URI, valuesforPending, "_id=" + value, null);
                        } else {
                            Log.w("Mms/Txn",
                                    "can not find message to set pending sim id, msgId=" + msgId);
                        }
                    } finally {
                        cr.close();
                    }
                }
            }
            // Records this message id against its thread before the transaction service is
            // started.
            SendingProgressTokenManager.put(ContentUris.parseId(uri), threadId);
            Intent transactionIntent = new Intent(this, TransactionService.class);
            transactionIntent.putExtra("uri", uri.toString());
            transactionIntent.putExtra("type", 2);
            transactionIntent.putExtra(IdeafriendMsgAdapter.LENOVO_SIM_ID_KEY,
                    scheduledMsg.simId);
            startService(transactionIntent);
            // The schedule row is removed only after the send is handed off. An exception before
            // this point skips the delete and is only logged, so the row stays in the table.
            deleteFromScheduledDB(scheduledMsg.id);
        } catch (Exception e) {
            Log.e(TAG, "exception,e=" + e);
        }

    }

    private void deleteFromScheduledDB(long id) {
        ContentResolver resolver = this.getContentResolver();
        // The count is 0 when the row was already gone; it is only logged.
        int count = resolver.delete(ScheduleDBHelper.ScheduleSms.CONTENT_URI, "_id=" + id, null);
        Log.e(TAG, "deleteFromScheduledDB, id = " + id + ", deleted=" + count);
    }

    /**
     * send scheduled sms
     * 
     * @param scheduledMsg
     */
    public void sendScheduledSms(final ScheduledMsg scheduledMsg) {
        Log.e(TAG, "sendScheduledSms, scheduledMsg.scheduledUri = " + scheduledMsg.scheduledUri);
        Uri uri = Uri.parse(scheduledMsg.scheduledUri);
        // Marks the stored SMS as queued before the send broadcast is raised, passing -1 as the
        // error code.
        Telephony.Sms.moveMessageToFolder(this, uri, Telephony.Sms.MESSAGE_TYPE_QUEUED, -1);
        if (IdeafriendAdapter.DUALCARD_SUPPORT) {
            final Intent sentIt = new Intent("com.lenovo.ideafriend.mms.android.transaction.SEND_MESSAGE",
                    null, this, SmsReceiver.class);
            sentIt.putExtra(IdeafriendMsgAdapter.LENOVO_SIM_ID_KEY, scheduledMsg.simId);

            // When the SIM is the same as on the previous send, the broadcast goes out at once.
            // Because sLastSimId starts at 0, the first send in a process with simId 0 goes
            // immediately, while any other SIM id waits 500 ms.
            if (sLastSimId == scheduledMsg.simId) {
                sLastSimId = scheduledMsg.simId;
                sendBroadcast(sentIt);
                deleteFromScheduledDB(scheduledMsg.id);
            } else {
                // the sim card changed, send the message after 500ms
                mServiceHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        sendBroadcast(sentIt);
                        deleteFromScheduledDB(scheduledMsg.id);
                        sLastSimId = scheduledMsg.simId;
                    }
                }, 500);
            }
        } else {
            // Single-SIM builds send with no SIM id extra and never delay.
            sendBroadcast(new Intent("com.lenovo.ideafriend.mms.android.transaction.SEND_MESSAGE",
                    null, this, SmsReceiver.class));
            deleteFromScheduledDB(scheduledMsg.id);
        }

    }

    private void scheduleNextMsg(ScheduledMsg scheduledMsg) {

        setNextAlarm(scheduledMsg);
    }

    private void scheduleNextMsg() {
        Log.e(TAG, "scheduleNextMsg ");
        // Reads the earliest row by send time; if the table is empty, this call sets no alarm.
        ScheduledMsg schMsg = getScheduledMsg(this);
        if (schMsg != null) {
            setNextAlarm(schMsg);
        }
    }

    private ScheduledMsg fillFromCursor(Cursor cursor) {
        // The column indexes assume the cursor was built with ALL_PROJECTION in its declared
        // order.
        ScheduledMsg scheduledMsg = new ScheduledMsg();

        scheduledMsg.sendTime = cursor.getLong(ScheduledMsg.COLUMN_SEND_TIME);
        scheduledMsg.isMms = cursor.getInt(ScheduledMsg.COLUMN_IS_MMS);
        scheduledMsg.threadId = cursor.getLong(ScheduledMsg.COLUMN_THREAD_ID);
        scheduledMsg.scheduledUri = cursor.getString(ScheduledMsg.COLUMN_SCHEUDLED_URI);
        scheduledMsg.id = cursor.getLong(ScheduledMsg.COLUMN_ID);
        scheduledMsg.simId = cursor.getInt(ScheduledMsg.COLUMN_SIM_ID);

        return scheduledMsg;
    }

    public ScheduledMsg getScheduledMsg(Context context) {

        ContentResolver resolver = context.getContentResolver();
        Cursor cur = null;
        try {

            // Sorting ascending by send_time_mills and taking the first row gives the next due
            // message.
            cur = resolver.query(ScheduleDBHelper.ScheduleSms.CONTENT_URI, ScheduledMsg.ALL_PROJECTION, null,
                    null, "send_time_mills asc");
            if (cur != null) {
                if (cur.moveToFirst()) {
                    return fillFromCursor(cur);
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "getScheduledMsg,e=" + e.toString());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        // Null covers an empty table, a null cursor and a query failure alike.
        return null;
    }

    private void setNextAlarm(ScheduledMsg schMsg) {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // Every call uses the same action, request code 0 and FLAG_UPDATE_CURRENT, so each call
        // resolves to one PendingIntent. Arming a new alarm therefore replaces the one set before,
        // leaving a single such alarm pending.
        Intent intent = new Intent(SCHEDULED_MSG_TIME_UP_ACTION);
        intent.putExtra("scheduledmsg", schMsg);

        // The id travels alongside the parcel so the time-up handler can still look the row up if
        // the parcel extra is missing.
        intent.putExtra("_id", schMsg.id);

        Log.e(TAG, "setNextAlarm, id = " + schMsg.id + ", schMsg.sendTime=" + schMsg.sendTime);

        PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // RTC_WAKEUP fires at the wall-clock time in epoch milliseconds and wakes the device; a
        // time already past fires right away.
        am.set(AlarmManager.RTC_WAKEUP, schMsg.sendTime, pi);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {

    }

}
