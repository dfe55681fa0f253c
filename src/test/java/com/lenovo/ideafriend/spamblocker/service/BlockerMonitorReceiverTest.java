/*
 * Sends the app's spam blocker call, SMS and MMS actions as ordered broadcasts and reads the
 * result code the receiver leaves. It then runs the blocking service on the intent the receiver
 * started and checks the history rows and notification it produces. setUp empties the blacklist,
 * whitelist and both history tables and clears recorded service starts, so each test starts from
 * nothing. Another test queries the provider's call_number path in whitelist mode and checks both
 * its answer and whether a service start was recorded.
 */
package com.lenovo.ideafriend.spamblocker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.lenovo.ideafriend.spamblocker.SpamBlockerSuperHelper;
import com.lenovo.ideafriend.spamblocker.provider.SpamBlockerProvider;
import com.lenovo.ideafriend.spamblocker.ui.SpamBlockerMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephony;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import devicehost.DeviceHost;

@RunWith(RobolectricTestRunner.class)
public class BlockerMonitorReceiverTest {
    /**
     * The receiver's actions take different payload extras: phone_number for calls, pdus and
     * format for SMS, and data for MMS.
     */
    private static final String CALL = "com.lenovo.ideafriend.intent.action.SPAMBLOCKER_CALL_RECEIVED";
    private static final String SMS = "com.lenovo.ideafriend.intent.action.SPAMBLOCKER_SMS_RECEIVED";
    private static final String MMS = "com.lenovo.ideafriend.intent.action.SPAMBLOCKER_MMS_RECEIVED";
    // an SMS-DELIVER from +31641600986: "How are you?"
    private static final String PDU =
            "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07";

    private Application app;
    private ContentResolver cr;

    @Before
    public void setUp() {
        DeviceHost.install();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices(); // the Application's start-up starts the cache service
        cr = app.getContentResolver();
        shadowOf(app).clearStartedServices(); // the application's own start-up services
        // the provider's database outlives a test
        for (String table : new String[] {"blacklist", "whitelist", "call_block_history", "sms_block_history"}) {
            // Each name is resolved against the provider authority by table().
            cr.delete(table(table), null, null);
        }
    }

    @Test
    public void callFromBlacklistedNumberIsBlockedRecordedAndNotified() {
        // Listed without a country code, while the call below arrives as +86 plus the same digits
        // and is still blocked, so matching looks past that prefix.
        SpamBlockerSuperHelper.addToBlacklist(app, 1, new ArrayList<String>(Arrays.asList("13900139000")));

        // RESULT_OK is -1 and is the starting code, so -102 shows that the receiver changed it for
        // the blocked call.
        assertEquals(-102, sendOrdered(new Intent(CALL).putExtra("phone_number", "+8613900139000")));
        // The receiver hands the work off by starting a service; the recorded intent carries the
        // action the service handles.
        Intent work = shadowOf(app).getNextStartedService();
        assertEquals("action_call_block", work.getAction());
        // onHandleIntent is called directly on the test thread, so the history row and
        // notification exist once it returns.
        Robolectric.buildIntentService(BlockerWorkingService.class, work).create().get().onHandleIntent(work);

        // The history keeps the number as it arrived, with the +86 prefix.
        assertEquals("+8613900139000", single(cr.query(table("call_block_history"),
                new String[] {"number"}, null, null, null)));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // a tap on it opens the blocked history
        assertEquals(SpamBlockerMainActivity.class.getName(), shadowOf(shadowOf(nm).getAllNotifications()
                .get(0).contentIntent).getSavedIntent().getComponent().getClassName());

        // a number off the list passes untouched
        assertEquals(Activity.RESULT_OK, sendOrdered(new Intent(CALL).putExtra("phone_number", "13700137000")));
        // No service start was recorded, so nothing was handed off for this call.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void smsFromNumberOutsideContactsIsBlockedInContactsMode() {
        // Mode 1 is the mode the test name calls contacts mode; the PDU's sender is not among the
        // contacts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_intercept_mode", 1).commit();
        // The app is made the default SMS package before each message test sends.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        // pdus holds raw PDU byte arrays, here a single one built from the hex text, and format
        // names the 3GPP encoding.
        Intent sms = new Intent(SMS).putExtra("pdus", new Object[] {hex(PDU)}).putExtra("format", "3gpp");

        assertEquals(-101, sendOrdered(sms));
        Intent work = shadowOf(app).getNextStartedService();
        assertEquals("action_sms_block", work.getAction());
        Robolectric.buildIntentService(BlockerWorkingService.class, work).create().get().onHandleIntent(work);

        // The body is stored as text and filed under the sender's number in international form.
        assertEquals("How are you?", single(cr.query(table("sms_block_history"),
                new String[] {"body"}, "number=?", new String[] {"+31641600986"}, null)));
    }

    @Test
    public void mmsNotificationFromSenderBlacklistedForMessagesIsKept() {
        // The sender address built below is this number with +86 and an address-type suffix.
        SpamBlockerSuperHelper.addToBlacklist(app, 0, new ArrayList<String>(Arrays.asList("13900139000")));
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        byte[] push = mmsNotification("+8613900139000/TYPE=PLMN");

        // The same result code as the blocked SMS.
        assertEquals(-101, sendOrdered(new Intent(MMS).putExtra("data", push)));
        Intent work = shadowOf(app).getNextStartedService();
        assertEquals("action_mms_block", work.getAction());
        Robolectric.buildIntentService(BlockerWorkingService.class, work).create().get().onHandleIntent(work);

        Cursor c = cr.query(table("sms_block_history"), new String[] {"number", "mms_type", "push_data"},
                null, null, null);
        try {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("+8613900139000", c.getString(0));
            // 130 is the notification-ind type byte, 0x82, written second by mmsNotification.
            assertEquals(130, c.getInt(1));
            // The stored push data matches the bytes sent, byte for byte.
            assertTrue(Arrays.equals(push, c.getBlob(2)));
        } finally {
            c.close();
        }
        // the list entry is for messages only: a call from the number passes
        assertEquals(Activity.RESULT_OK, sendOrdered(new Intent(CALL).putExtra("phone_number", "13900139000")));
    }

    /** An m-notification-ind (WAP push of an MMS) from the given sender. */
    private static byte[] mmsNotification(String from) {
        // Each header is a field byte followed by its value, in the order the inline comments
        // mark; text() ends string values with a zero byte.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x8C); out.write(0x82);                       // message type: notification-ind
        text(out, 0x98, "T1");                                  // transaction id
        out.write(0x8D); out.write(0x90);                       // MMS version 1.0
        // The length byte counts the 0x80 marker, the address bytes and the zero terminator, hence
        // from.length() + 2.
        out.write(0x89); out.write(from.length() + 2); out.write(0x80); text(out, -1, from); // from
        out.write(0x8A); out.write(0x80);                       // class: personal
        out.write(0x8E); out.write(0x01); out.write(0x64);      // size: 100
        out.write(0x88); out.write(0x03); out.write(0x81); out.write(0x01); out.write(0x78); // expiry: 120 s
        text(out, 0x83, "http://mmsc/T1");                      // content location
        return out.toByteArray();
    }

    /**
     * Writes the header byte unless it is negative, then the string's bytes and a zero terminator;
     * -1 lets the from field write only the text after its own length and marker.
     */
    private static void text(ByteArrayOutputStream out, int header, String value) {
        if (header >= 0) {
            out.write(header);
        }
        // getBytes uses the default charset, and every value passed here is ASCII, so each
        // character is one byte, as the from length byte assumes.
        byte[] b = value.getBytes();
        out.write(b, 0, b.length);
        out.write(0);
    }

    @Test
    public void phoneQueryInWhitelistModeBlocksOnlyNumbersOffTheWhitelist() {
        // Mode 2 is the whitelist mode named in the test, and only 10086 is whitelisted.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_intercept_mode", 2).commit();
        SpamBlockerSuperHelper.addOrRemoveFromWhitelist(app, new ArrayList<String>(Arrays.asList("10086")), null);

        // A whitelisted number answers 0 and records no service start.
        assertEquals("0", single(cr.query(table("call_number/10086"), null, null, null, null)));
        assertNull(shadowOf(app).getNextStartedService());
        // A number off the whitelist answers 1 and hands the number to a started service.
        assertEquals("1", single(cr.query(table("call_number/13912345678"), null, null, null, null)));
        assertEquals("13912345678", shadowOf(app).getNextStartedService().getStringExtra("phone_number"));
    }

    /**
     * Sends the intent ordered with RESULT_OK as the starting code and a final receiver that
     * copies the last code set. The looper drain delivers it before the value is read, and if no
     * receiver sets a code, RESULT_OK comes back.
     */
    private int sendOrdered(Intent intent) {
        // An array so the anonymous final receiver can write the code back.
        final int[] code = new int[1];
        app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                code[0] = getResultCode();
            }
        }, null, Activity.RESULT_OK, null, null);
        ShadowLooper.idleMainLooper();
        return code[0];
    }

    private static Uri table(String path) {
        return Uri.withAppendedPath(SpamBlockerProvider.AUTHORITY_URI, path);
    }

    /**
     * Asserts the cursor holds exactly one row, returns its first column as text, and closes the
     * cursor on every path.
     */
    private static String single(Cursor c) {
        try {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            return c.getString(0);
        } finally {
            c.close();
        }
    }

    private static byte[] hex(String s) {
        // Two hex digits make one byte, and integer division drops a trailing odd digit.
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            // The cast keeps the low 8 bits, so "F0" parses to 240 and is stored as -16.
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
