package com.lenovo.ideafriend.mms.android.transaction;

import android.content.Context;
import android.net.Uri;

/**
 * The notification of the unseen cell broadcast messages (content://cb/messages/): their count,
 * the newest one's text, and a tap that opens the messaging home. It is removed when none is left
 * unseen.
 */
public class CBMessagingNotification {
    /**
     * Posted with this id. Another notification of this app with the same id would replace it.
     */
    public static final int CB_NOTIFICATION_ID = 128;

    private static final Uri CB_URI = Uri.parse("content://cb/messages/");
    private static final String[] PROJECTION = new String[] { "date", "body" };

    private CBMessagingNotification() {
    }

    /** Shows or removes (when none is unseen) the notification of the cell broadcast messages. */
    public static void updateNewMessageIndicator(Context context) {
        // A single call both shows and clears the notification, depending on how many cell
        // broadcasts are still unseen.
        MessagingNotification.updateUnseenIndicator(context, CB_URI, PROJECTION,
                CB_NOTIFICATION_ID, false);
    }
}
