package com.lenovo.ideafriend.mms.android.transaction;

import android.content.Context;
import android.net.Uri;

/**
 * The notification of the unseen WAP push messages (content://wappush/): their count, the newest
 * one's text, and a tap that opens the messaging home. It is removed when none is left unseen.
 */
public class WapPushMessagingNotification {
    public static final int WAPPUSH_NOTIFICATION_ID = 127;

    private static final Uri WAPPUSH_URI = Uri.parse("content://wappush/");
    private static final String[] PROJECTION = new String[] { "date", "text", "url" };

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
        MessagingNotification.updateUnseenIndicator(context, WAPPUSH_URI, PROJECTION,
                WAPPUSH_NOTIFICATION_ID, isNew);
    }
}
