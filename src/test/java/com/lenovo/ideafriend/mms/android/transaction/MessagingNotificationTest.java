/*
 * Checks that the new-message notification follows the unseen rows of the SMS inbox provider. Two
 * unseen messages give one notification titled with the newest sender and counting both. Marking
 * them all seen removes the notification. Rows are written straight through the content resolver
 * after DeviceHost.install().
 */
package com.lenovo.ideafriend.mms.android.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessagingNotificationTest {

    /**
     * Inserts one inbox row and returns its uri; read and seen both start at 0, so the row counts
     * toward the notification.
     */
    private static Uri receive(Application app, String address, String body, long date) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("body", body);
        v.put("date", date);
        v.put("read", 0);
        v.put("seen", 0);
        return app.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
    }

    /** Unseen incoming messages are notified with the newest one's sender and text; none, no notification. */
    @Test
    public void notifiesTheNewestUnseenMessageAndClearsWhenSeen() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceHost.install();
        receive(app, "10010", "first", 1000);
        // Its date of 2000 is later than the 1000 above, so this is the newest message and its
        // sender and body should be the ones shown.
        receive(app, "10086", "your bill", 2000);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        MessagingNotification.blockingUpdateNewMessageIndicator(app, true, false);
        Notification n = shadowOf(nm).getNotification(MessagingNotification.NOTIFICATION_ID);
        assertEquals("10086", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The text puts the count of unseen messages, 2 here, before the newest body.
        assertEquals("2 messages your bill", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        ContentValues seen = new ContentValues();
        seen.put("seen", 1);
        // A null selection marks every inbox row seen, leaving nothing to notify, so the next
        // update should cancel the notification.
        app.getContentResolver().update(Uri.parse("content://sms/inbox"), seen, null, null);
        MessagingNotification.blockingUpdateNewMessageIndicator(app, false, false);
        assertNull(shadowOf(nm).getNotification(MessagingNotification.NOTIFICATION_ID));
    }
}
