/*
 * Inserts two cell broadcast messages into the cb provider and builds the notification, then marks
 * the messages seen and builds it again. The same static updateNewMessageIndicator call is
 * expected to post a notification under CB_NOTIFICATION_ID while unseen messages exist, and to
 * cancel it once none are unseen.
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
public class CBMessagingNotificationTest {

    /** Unseen cell broadcasts are notified with their count and the newest text; once seen, none. */
    @Test
    public void unseenBroadcastsAreNotifiedAndClearedWhenSeen() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceHost.install();
        Uri cb = Uri.parse("content://cb/messages/");
        ContentValues v = new ContentValues();
        v.put("body", "storm warning");
        v.put("date", 1000L);
        app.getContentResolver().insert(cb, v);
        // The same ContentValues is reused, so the second row overrides the body and date, and its
        // later date makes it the newest.
        v.put("body", "storm over");
        v.put("date", 2000L);
        app.getContentResolver().insert(cb, v);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        CBMessagingNotification.updateNewMessageIndicator(app);
        Notification n = shadowOf(nm).getNotification(CBMessagingNotification.CB_NOTIFICATION_ID);
        assertEquals("storm over", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification number is the count of unseen messages, here 2, and the text is the
        // newest message body.
        assertEquals(2, n.number);

        ContentValues seen = new ContentValues();
        seen.put("seen", 1);
        // A null selection marks every row seen.
        app.getContentResolver().update(cb, seen, null, null);
        CBMessagingNotification.updateNewMessageIndicator(app);
        assertNull(shadowOf(nm).getNotification(CBMessagingNotification.CB_NOTIFICATION_ID));
    }
}
