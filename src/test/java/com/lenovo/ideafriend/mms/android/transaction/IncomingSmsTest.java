/*
 * Feeds an SMS_DELIVER broadcast carrying one PDU to the app and checks what the incoming path
 * does with it. The first test reads the stored inbox row, the posted notification and the started
 * pop-up activity, and ties the pop-up to the stored message by id. The second test turns the
 * pop-up preference off and expects the message to be stored with no activity started. Both tests
 * mark the device provisioned before the broadcast.
 */
package com.lenovo.ideafriend.mms.android.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.provider.Telephony;

import com.lenovo.ideafriend.mms.android.ui.DialogModeActivity;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IncomingSmsTest {

    /** A GSM SMS-DELIVER from 10086 saying "hello" (no SMSC, 7-bit text). */
    static byte[] deliverPdu() {
        String hex = "00" + "04" + "0581" + "0180F6" + "00" + "00" + "21011211000000"
                + "05" + "E8329BFD06";
        // Two hex digits make one byte, so the array is half the string's length.
        byte[] pdu = new byte[hex.length() / 2];
        for (int i = 0; i < pdu.length; i++) {
            // Each pair is parsed in base 16 and narrowed to a byte. Values above 127 wrap to
            // negative, which is how Java stores them.
            pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return pdu;
    }

    /** SMS_DELIVER: the message lands in the inbox, is notified, and the pop-up opens on it. */
    @Test
    public void deliveredSmsIsStoredNotifiedAndPoppedUp() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceHost.install();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        Intent deliver = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION);
        // The pdus extra is an array of byte arrays, one per segment, and "3gpp" marks them as GSM
        // format.
        deliver.putExtra("pdus", new Object[] { deliverPdu() });
        deliver.putExtra("format", "3gpp");
        app.sendBroadcast(deliver);
        // Idling the main looper delivers the broadcast and runs any work it posts.
        shadowOf(Looper.getMainLooper()).idle();

        Uri stored;
        // Columns are read back by index: 1 is the address, 2 the body and 4 the read flag.
        try (Cursor c = app.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI,
                new String[] { "_id", "address", "body", "thread_id", "read" }, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("10086", c.getString(1));
            assertEquals("hello", c.getString(2));
            // A read value of 0 means the message is stored unread.
            assertEquals(0, c.getInt(4));
            // Rebuilds the stored message's URI from its id so it can be compared with the
            // pop-up's extra.
            stored = Uri.parse("content://sms/" + c.getLong(0));
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(MessagingNotification.NOTIFICATION_ID);
        assertNotNull(n);
        assertEquals("10086", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogModeActivity.class.getName(), popup.getComponent().getClassName());
        // Only the last path segments are compared, as numbers, so the two URIs can differ in
        // authority or path and still match.
        assertEquals(Long.parseLong(stored.getLastPathSegment()),
                Long.parseLong(Uri.parse(popup.getStringExtra(DialogModeActivity.NEW_MSG_URI)).getLastPathSegment()));
    }

    /** With the pop-up turned off in the settings, a new message is stored but opens no pop-up. */
    @Test
    public void popupOffOpensNoDialog() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceHost.install();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        // Turning off this preference is the only setup that differs from the first test.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("pref_key_dlg_screen_on", false).commit();
        Intent deliver = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION);
        deliver.putExtra("pdus", new Object[] { deliverPdu() });
        deliver.putExtra("format", "3gpp");
        app.sendBroadcast(deliver);
        shadowOf(Looper.getMainLooper()).idle();

        try (Cursor c = app.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI,
                null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
        // No started activity means the pop-up never opened.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
