/*
 * Handles one intent action on the IntentService worker thread: it counts the missed calls still
 * flagged new in the call log, then posts or cancels a single notification under a fixed id, so
 * each run replaces the previous state.
 */
package com.lenovo.ideafriend.call.calllog;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog.Calls;

import com.lenovo.ideafriend.R;

/**
 * Keeps the missed-call notification in step with the call log: on UPDATE_NOTIFICATIONS it counts
 * the missed calls not yet seen and shows them, or takes the notification away when there are
 * none.
 */
public class CallLogNotificationsService extends IntentService {
    public static final String ACTION_UPDATE_NOTIFICATIONS =
            "com.lenovo.ideafriend.contacts.calllog.UPDATE_NOTIFICATIONS";
    /**
     * Shared by notify and cancel, so a new count replaces the shown notification instead of
     * adding another one.
     */
    private static final int NOTIFICATION_ID = 1;

    public CallLogNotificationsService() {
        super("CallLogNotificationsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !ACTION_UPDATE_NOTIFICATIONS.equals(intent.getAction())) {
            return;
        }
        int count = 0;
        // Only the number of rows matters, so just the id column is read; for example three missed
        // calls with NEW=1 and one with NEW=0 give a count of 3.
        Cursor c = getContentResolver().query(Calls.CONTENT_URI, new String[] { Calls._ID },
                Calls.TYPE + "=? AND " + Calls.NEW + "=1",
                new String[] { String.valueOf(Calls.MISSED_TYPE) }, null);
        // A null cursor leaves count at 0, which cancels the notification below.
        if (c != null) {
            count = c.getCount();
            c.close();
        }
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (count == 0) {
            nm.cancel(NOTIFICATION_ID);
            return;
        }
        Intent open = new Intent(Intent.ACTION_VIEW, Calls.CONTENT_URI);
        // Limits the view intent to activities in this app's own package.
        open.setPackage(getPackageName());
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(android.R.drawable.stat_notify_missed_call)
                .setContentTitle(getString(R.string.missed_calls_notification, count))
                .setContentIntent(PendingIntent.getActivity(this, 0, open, 0))
                .setAutoCancel(true)
                .build();
        nm.notify(NOTIFICATION_ID, notification);
    }
}
