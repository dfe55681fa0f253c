package com.lenovo.ideafriend.mms.android.transaction;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.lenovo.ideafriend.R;

/**
 * The notification of the unseen WAP push messages (content://wappush/): their count, the newest
 * one's text, and a tap that opens the messaging home. It is removed when none is left unseen.
 */
public class WapPushMessagingNotification {
    private static final String TAG = "Mms/WapPushNotification";

    public static final int WAPPUSH_NOTIFICATION_ID = 127;

    private static final Uri WAPPUSH_URI = Uri.parse("content://wappush/");
    private static final String MMS_HOME_ALIAS = "com.lenovo.ideafriend.alias.MmsActivity";
    private static final String[] PROJECTION = new String[] { "date", "text", "url" };
    private static final String NEW_INCOMING_CONSTRAINT = "seen = 0";

    private WapPushMessagingNotification() {
    }

    public static void nonBlockingUpdateNewMessageIndicator(final Context context,
            final boolean isNew) {
        new Thread(new Runnable() {
            public void run() {
                blockingUpdateNewMessageIndicator(context, isNew);
            }
        }, "WapPushMessagingNotification.nonBlockingUpdateNewMessageIndicator").start();
    }

    /** Shows (isNew sounds the alert) or removes the notification of the unseen WAP push messages. */
    public static void blockingUpdateNewMessageIndicator(Context context, boolean isNew) {
        NotificationManager nm = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        Cursor cursor = null;
        int count = 0;
        long date = 0;
        String text = null;
        try {
            cursor = context.getContentResolver().query(WAPPUSH_URI, PROJECTION,
                    NEW_INCOMING_CONSTRAINT, null, "date desc");
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getCount();
                date = cursor.getLong(0);
                text = cursor.getString(1);
                if (text == null) {
                    text = cursor.getString(2);
                }
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "blockingUpdateNewMessageIndicator: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (count == 0) {
            nm.cancel(WAPPUSH_NOTIFICATION_ID);
            return;
        }

        Intent clickIntent = new Intent(Intent.ACTION_MAIN);
        clickIntent.setClassName(context, MMS_HOME_ALIAS);
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        String title = context.getString(R.string.new_message);
        if (count > 1) {
            title = context.getString(R.string.message_count_notification, count);
        }
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.stat_notify_sms)
                .setWhen(date)
                .setContentTitle(title)
                .setContentText(text)
                .setNumber(count)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        if (isNew) {
            builder.setDefaults(Notification.DEFAULT_ALL);
        }
        nm.notify(WAPPUSH_NOTIFICATION_ID, builder.build());
    }
}
