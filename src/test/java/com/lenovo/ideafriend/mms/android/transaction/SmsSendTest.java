/*
 * Follows one text through both sending stages. SmsMessageSender writes it to the queued box under
 * the given thread id and broadcasts ACTION_SEND_MESSAGE. SmsSingleRecipientSender, given the
 * queued row's uri, then moves it to the outbox and passes it to SmsManager as a multipart send.
 * The second stage is called directly here, not through the broadcast's receiver.
 */
package com.lenovo.ideafriend.mms.android.transaction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;

import devicehost.DeviceHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class SmsSendTest {
    /**
     * Application shared by setUp and the test method.
     */
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        DeviceHost.install();
        // Turns on the telephony messaging feature in the shadow package manager before any sender
        // runs.
        shadowOf(mApp.getPackageManager()).setSystemFeature(
                PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        // A device with one ready SIM: the default SmsManager sends through subscription 1.
    }

    /** A sent text is queued, handed to SmsReceiver, then moved to the outbox and given to SmsManager. */
    @Test
    public void sentTextGoesThroughQueueToOutboxAndSmsManager() throws Exception {
        new SmsMessageSender(mApp, new String[] { "10086" }, "hello", 7).sendMessage(7);

        java.util.List<Intent> broadcasts = shadowOf(mApp).getBroadcastIntents();
        // The last recorded broadcast must be the send request from the first stage.
        Intent sent = broadcasts.get(broadcasts.size() - 1);
        assertEquals(SmsMessageSender.ACTION_SEND_MESSAGE, sent.getAction());
        Uri queued;
        try (Cursor c = mApp.getContentResolver().query(Uri.parse("content://sms/queued"),
                new String[] { "_id", "address", "body", "thread_id" }, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("10086", c.getString(1));
            assertEquals(7, c.getLong(3));
            // The queued row's uri, built from its _id, is what the second stage receives.
            queued = Uri.parse("content://sms/" + c.getLong(0));
        }

        // The address is given as 100-86 while the destination checked below is 10086, so the dash
        // is dropped before SmsManager sees it.
        new SmsSingleRecipientSender(mApp, "100-86", "hello", 7, false, queued).sendMessage(7);

        try (Cursor c = mApp.getContentResolver().query(Uri.parse("content://sms/outbox"),
                null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
        ShadowSmsManager.TextMultipartParams params =
                shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("10086", params.getDestinationAddress());
        // The short body fits in one part, so the first part is the whole text.
        assertEquals("hello", params.getParts().get(0));
    }
}
