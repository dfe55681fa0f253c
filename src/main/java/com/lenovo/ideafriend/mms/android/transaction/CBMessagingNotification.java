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
 * The notification of the unseen cell broadcast messages (content://cb/messages/): their count,
 * the newest one's text, and a tap that opens the messaging home. It is removed when none is left
 * unseen.
 */
public class CBMessagingNotification {
    private static final String TAG = "Mms/CBMessagingNotification";

    public static final int CB_NOTIFICATION_ID = 128;

    private static final Uri CB_URI = Uri.parse("content://cb/messages/");
    private static final String MMS_HOME_ALIAS = "com.lenovo.ideafriend.alias.MmsActivity";
    private static final String[] PROJECTION = new String[] { "date", "body" };
    private static final String NEW_INCOMING_CONSTRAINT = "seen = 0";

    private CBMessagingNotification() {
    }

    /** Shows or removes (when none is unseen) the notification of the cell broadcast messages. */
    public static void updateNewMessageIndicator(Context context) {
        NotificationManager nm = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        Cursor cursor = null;
        int count = 0;
        long date = 0;
        String text = null;
        try {
            cursor = context.getContentResolver().query(CB_URI, PROJECTION,
                    NEW_INCOMING_CONSTRAINT, null, "date desc");
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getCount();
                date = cursor.getLong(0);
                text = cursor.getString(1);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "updateNewMessageIndicator: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (count == 0) {
            nm.cancel(CB_NOTIFICATION_ID);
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
        nm.notify(CB_NOTIFICATION_ID, builder.build());
    }
}
