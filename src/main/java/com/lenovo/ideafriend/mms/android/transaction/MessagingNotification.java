/*
 * Builds, posts and removes the messaging notifications from the message store: one for unseen
 * incoming SMS, one under a caller-given id for another unseen message store (the cell broadcast
 * one uses it), one for SMS that failed to send and one for MMS that failed to download. Each
 * update method queries the provider and closes its cursor. It then cancels its notification id
 * when nothing matches, or builds a click intent and posts under that id, so calling it again
 * after any change keeps the notification in step. The new-message paths share newMessageBuilder
 * and the failure paths share notifyFailure; the class keeps no state between calls.
 */
package com.lenovo.ideafriend.mms.android.transaction;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.provider.Telephony.Mms;
import android.provider.Telephony.Sms;
import android.provider.Telephony.Threads;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.mms.android.data.Contact;

import java.util.HashSet;

/**
 * The notifications of the messaging part: new (unread, unseen) messages and messages that
 * failed to send or download.
 */
public class MessagingNotification {
    private static final String TAG = "Mms/notification";

    /**
     * Each notification has its own id, distinct from the others and from the cell broadcast one
     * (128), so notify and cancel on one never touch another; posting again under an id replaces
     * what is shown.
     */
    public static final int NOTIFICATION_ID = 123;
    public static final int MESSAGE_FAILED_NOTIFICATION_ID = 789;
    public static final int DOWNLOAD_FAILED_NOTIFICATION_ID = 531;

    /** Broadcast after a new message was stored and notified. */
    public static final String NEW_MESSAGE_RECEIVED_ACTION =
            "com.lenovo.ideafriend.mms.android.transaction.NEW_MESSAGE_RECEIVED";

    /** Settings option (kept in Settings.System): show the sender and text in the notification. */
    private static final String NOTIFICATION_SHOW_CONTENT = "pref_key_notification_show_content";

    /**
     * Both targets are set by class name, so the click intents are explicit; the compose screen
     * gets the thread both as the view URI and as the thread_id extra.
     */
    private static final String COMPOSE_CLASS =
            "com.lenovo.ideafriend.mms.android.ui.ComposeMessageActivity";
    private static final String MMS_HOME_ALIAS = "com.lenovo.ideafriend.alias.MmsActivity";

    /**
     * Read by index in blockingUpdateNewMessageIndicator (0 thread, 1 date, 2 address, 3 body), so
     * the order here must match those reads.
     */
    private static final String[] SMS_STATUS_PROJECTION = new String[] {
        Sms.THREAD_ID, Sms.DATE, Sms.ADDRESS, Sms.BODY
    };
    /**
     * Only inbox rows with seen = 0 match; the read column is not tested.
     */
    private static final String NEW_INCOMING_SM_CONSTRAINT =
            "(" + Sms.TYPE + " = " + Sms.MESSAGE_TYPE_INBOX + " AND " + Sms.SEEN + " = 0)";
    private static final String FAILED_SM_CONSTRAINT =
            Sms.TYPE + " = " + Sms.MESSAGE_TYPE_FAILED;

    private MessagingNotification() {
    }

    /**
     * Runs the blocking update on a new thread so the caller is not held while the provider is
     * queried; each call starts its own thread, and calls are not ordered against each other.
     */
    public static void nonBlockingUpdateNewMessageIndicator(final Context context,
            final boolean isNew, final boolean isStatusMessage) {
        new Thread(new Runnable() {
            public void run() {
                blockingUpdateNewMessageIndicator(context, isNew, isStatusMessage);
            }
        }, "MessagingNotification.nonBlockingUpdateNewMessageIndicator").start();
    }

    /**
     * Shows the notification of the unseen incoming messages (or removes it when there are none):
     * the newest one's sender and text, the count, and a tap that opens its thread, or the
     * messaging home when they are in several threads. isNew sounds the alert.
     */
    public static void blockingUpdateNewMessageIndicator(Context context, boolean isNew,
            boolean isStatusMessage) {
        NotificationManager nm = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        Cursor cursor = null;
        int count = 0;
        long threadId = 0;
        long date = 0;
        String address = null;
        String body = null;
        HashSet<Long> threads = new HashSet<Long>();
        try {
            // Rows come newest first, so the first row (count 0) supplies the thread, date, sender
            // and text shown, while every row adds its thread to the set and one to the count.
            cursor = context.getContentResolver().query(Sms.CONTENT_URI, SMS_STATUS_PROJECTION,
                    NEW_INCOMING_SM_CONSTRAINT, null, Sms.DATE + " desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (count == 0) {
                        threadId = cursor.getLong(0);
                        date = cursor.getLong(1);
                        address = cursor.getString(2);
                        body = cursor.getString(3);
                    }
                    threads.add(cursor.getLong(0));
                    count++;
                }
            }
        } catch (RuntimeException e) {
            // A failing query is logged, not thrown; if it fails before any row is read, count
            // stays 0 and the notification is removed below.
            Log.e(TAG, "blockingUpdateNewMessageIndicator: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // With nothing unseen, cancelling also clears a notification left from an earlier call.
        if (count == 0) {
            nm.cancel(NOTIFICATION_ID);
            return;
        }

        Intent clickIntent;
        // One distinct thread, even with several messages in it, opens that thread; e.g. 3
        // messages in threads 5, 5 and 9 give a set of size 2 and open the messaging home.
        if (threads.size() == 1) {
            clickIntent = new Intent(Intent.ACTION_VIEW,
                    ContentUris.withAppendedId(Threads.CONTENT_URI, threadId));
            clickIntent.setClassName(context, COMPOSE_CLASS);
            clickIntent.putExtra("thread_id", threadId);
        } else {
            clickIntent = new Intent(Intent.ACTION_MAIN);
            clickIntent.setClassName(context, MMS_HOME_ALIAS);
        }

        // An unset setting reads as 1, so content is shown by default; any other stored value
        // hides the sender and text.
        boolean showContent = Settings.System.getInt(context.getContentResolver(),
                NOTIFICATION_SHOW_CONTENT, 1) == 1;
        String title;
        String text;
        if (showContent) {
            title = Contact.get(address, true).getName();
            text = body;
        } else {
            title = context.getString(R.string.new_message);
            text = null;
        }
        // With more than one message, the count string goes first and the text, if any, follows
        // after a space; with content hidden the text is null, so only the count string remains.
        if (count > 1) {
            String more = context.getString(R.string.message_count_notification, count);
            text = TextUtils.isEmpty(text) ? more : more + " " + text;
        }
        Notification.Builder builder = newMessageBuilder(context, clickIntent, date, title, text,
                count);
        // The ticker with sender and body is set only when content may be shown, so a
        // hidden-content notification gets no ticker.
        if (showContent) {
            builder.setTicker(title + ": " + body);
        }
        // Sound, vibration and light defaults apply only to a new message that is not a status
        // message; otherwise the notification is updated silently.
        if (isNew && !isStatusMessage) {
            builder.setDefaults(Notification.DEFAULT_ALL);
        }
        nm.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Shows the notification id of the unseen ("seen = 0") messages at uri, or removes it when
     * there are none: the newest one's time and text (the first non-null column after "date" in
     * projection), "new message" or their count as title, and a tap that opens the messaging home.
     * isNew sounds the alert.
     */
    static void updateUnseenIndicator(Context context, Uri uri, String[] projection, int id,
            boolean isNew) {
        // Precondition: projection[0] must be the date column, read with getLong(0); the later
        // columns are tried in order for the text.
        NotificationManager nm = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        Cursor cursor = null;
        int count = 0;
        long date = 0;
        String text = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, "seen = 0", null,
                    "date desc");
            // Only the first, newest row is read, and getCount gives the total without walking the
            // rows; with projection {date, body}, text is the body, or stays null if the body is
            // null.
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getCount();
                date = cursor.getLong(0);
                for (int i = 1; text == null && i < projection.length; i++) {
                    text = cursor.getString(i);
                }
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "updateUnseenIndicator " + uri + ": " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (count == 0) {
            nm.cancel(id);
            return;
        }
        Intent clickIntent = new Intent(Intent.ACTION_MAIN);
        clickIntent.setClassName(context, MMS_HOME_ALIAS);
        String title = context.getString(R.string.new_message);
        // One message gets the plain new-message title; more get the count string instead, e.g. 4
        // unseen give the count text for 4.
        if (count > 1) {
            title = context.getString(R.string.message_count_notification, count);
        }
        Notification.Builder builder = newMessageBuilder(context, clickIntent, date, title, text,
                count);
        if (isNew) {
            builder.setDefaults(Notification.DEFAULT_ALL);
        }
        nm.notify(id, builder.build());
    }

    /**
     * A new-message notification: the message icon, the newest one's time, title and text, the
     * count, and a tap that starts clickIntent on top of its task.
     */
    private static Notification.Builder newMessageBuilder(Context context, Intent clickIntent,
            long date, String title, String text, int count) {
        // NEW_TASK is needed to start an activity from a notification; SINGLE_TOP with CLEAR_TOP
        // brings a running instance of the target to the top of its task instead of stacking a new
        // one.
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 is shared by every new-message notification; with FLAG_UPDATE_CURRENT, an
        // existing PendingIntent that matches this intent is kept and gets the new extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // setNumber carries the count; setAutoCancel removes the notification when tapped, and the
        // next update posts it again if messages are still unseen.
        return new Notification.Builder(context)
                .setSmallIcon(R.drawable.stat_notify_sms)
                .setWhen(date)
                .setContentTitle(title)
                .setContentText(text)
                .setNumber(count)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
    }

    /** Tells the rest of the program (widget, launcher badge) that a new message arrived. */
    public static void broadcastNewMessageReceived(Context context) {
        Intent intent = new Intent(NEW_MESSAGE_RECEIVED_ACTION);
        // setPackage limits the broadcast to receivers in this app's own package.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /** Shows, or removes, the notification of the SMS that failed to send. */
    public static void updateSendFailedNotification(Context context) {
        NotificationManager nm = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        Cursor cursor = null;
        int count = 0;
        long threadId = 0;
        try {
            // No sort order is given; the thread of the first row is used only when there is
            // exactly one failed message.
            cursor = context.getContentResolver().query(Sms.CONTENT_URI,
                    new String[] { Sms.THREAD_ID }, FAILED_SM_CONSTRAINT, null, null);
            if (cursor != null) {
                count = cursor.getCount();
                if (cursor.moveToFirst()) {
                    threadId = cursor.getLong(0);
                }
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "updateSendFailedNotification: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (count == 0) {
            nm.cancel(MESSAGE_FAILED_NOTIFICATION_ID);
            return;
        }
        Intent clickIntent;
        // The choice goes by message count, not thread count, so two failed messages in the same
        // thread still open the messaging home.
        if (count == 1) {
            clickIntent = new Intent(Intent.ACTION_VIEW,
                    ContentUris.withAppendedId(Threads.CONTENT_URI, threadId));
            clickIntent.setClassName(context, COMPOSE_CLASS);
            clickIntent.putExtra("thread_id", threadId);
        } else {
            clickIntent = new Intent(Intent.ACTION_MAIN);
            clickIntent.setClassName(context, MMS_HOME_ALIAS);
        }
        notifyFailure(context, MESSAGE_FAILED_NOTIFICATION_ID, 1, clickIntent,
                R.string.message_send_failed_title, count);
    }

    /** Shows, or removes, the notification of the MMS that failed to download. */
    public static void updateDownloadFailedNotification(Context context) {
        Cursor cursor = null;
        int count = 0;
        try {
            // m_type 130: notification indication; st 135: permanent download failure.
            cursor = context.getContentResolver().query(Mms.Inbox.CONTENT_URI,
                    new String[] { Mms._ID }, Mms.MESSAGE_TYPE + "=130 AND " + Mms.STATUS
                    + "=135", null, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "updateDownloadFailedNotification: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (count == 0) {
            // Removed through cancelNotification, which does the same as the nm.cancel calls of
            // the other methods.
            cancelNotification(context, DOWNLOAD_FAILED_NOTIFICATION_ID);
            return;
        }
        Intent clickIntent = new Intent(Intent.ACTION_MAIN);
        clickIntent.setClassName(context, MMS_HOME_ALIAS);
        // Request codes 1 and 2 keep these PendingIntents apart from each other and from the
        // new-message one (code 0), even when their intents match, as two taps to the messaging
        // home do.
        notifyFailure(context, DOWNLOAD_FAILED_NOTIFICATION_ID, 2, clickIntent,
                R.string.message_download_failed_title, count);
    }

    /** Posts a failure notification: its title, the count of messages, and where a tap goes. */
    private static void notifyFailure(Context context, int id, int requestCode, Intent clickIntent,
            int titleId, int count) {
        // The same task flags as newMessageBuilder but without SINGLE_TOP; FLAG_UPDATE_CURRENT
        // again gives a matching PendingIntent the new extras.
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        String title = context.getString(titleId);
        // The title doubles as the ticker, and the text is the count string, e.g. 3 failed sends
        // give the count text for 3.
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.stat_notify_sms_failed)
                .setContentTitle(title)
                .setTicker(title)
                .setContentText(context.getString(R.string.message_count_notification, count))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        NotificationManager nm = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(id, notification);
    }

    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager nm = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notificationId);
    }
}
