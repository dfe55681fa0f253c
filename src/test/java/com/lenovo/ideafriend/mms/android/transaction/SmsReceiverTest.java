/*
 * Drives SMS sending past the hand-off to SmsManager by firing the PendingIntents that SmsManager
 * was given. A sent intent fired with a radio-off error should move the message to the failed box,
 * broadcast SEND_SMS_FAIL_ACTION and start the next queued message. A delivery intent carrying a
 * status-report PDU should set the stored message's status to complete. The main looper is drained
 * after each step so that the resulting broadcasts are handled before the checks.
 */
package com.lenovo.ideafriend.mms.android.transaction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony.Sms;
import android.telephony.SmsManager;

import com.android.internal.util.HexDump;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {

    /**
     * Returns the number of rows in the named SMS box, such as queued, failed or outbox, from a
     * query over all columns.
     */
    private static int count(Application app, String box) {
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://sms/" + box),
                null, null, null, null)) {
            return c.getCount();
        }
    }

    /** A failed send files the message in the failed box, tells SEND_SMS_FAIL and sends the next one. */
    @Test
    public void failedSendIsFiledAndTheNextQueuedOneGoes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceHost.install();
        // Two recipients give two messages, but they go out one at a time.
        new SmsMessageSender(app, new String[] { "10086", "10010" }, "hi", 0).sendMessage(0);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowSmsManager.TextMultipartParams first =
                shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        // One of the two has left the queue for SmsManager and the other still waits.
        assertEquals(1, count(app, "queued"));

        // Firing the first message's sent intent with RESULT_ERROR_RADIO_OFF reports that send as
        // failed.
        first.getSentIntents().get(0).send(app, SmsManager.RESULT_ERROR_RADIO_OFF, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, count(app, "failed"));
        assertEquals(0, count(app, "queued"));
        // The failed message is filed in the failed box, and the waiting one has moved from the
        // queue to the outbox, which shows the next send began.
        assertEquals(1, count(app, "outbox"));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        boolean told = false;
        for (Intent i : broadcasts) {
            // The |= keeps the flag true once any recorded broadcast carries the fail action.
            told |= SmsReceiver.SEND_SMS_FAIL_ACTION.equals(i.getAction());
        }
        assertEquals(true, told);
    }

    /** The delivery report of a sent message asked for one is filed as the message's status. */
    @Test
    public void deliveryReportSetsTheStatus() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceHost.install();
        ContentValues v = new ContentValues();
        v.put("address", "10086");
        v.put("body", "hi");
        // The row starts as STATUS_PENDING, so a later STATUS_COMPLETE can only come from the
        // report.
        v.put("status", Sms.STATUS_PENDING);
        // The id from the queued insert is put onto Sms.CONTENT_URI, giving the uri that both the
        // sender and the final query use.
        Uri uri = ContentUris.withAppendedId(Sms.CONTENT_URI, ContentUris.parseId(
                app.getContentResolver().insert(Uri.parse("content://sms/queued"), v)));
        // Sent with a delivery report requested, so SmsManager is handed delivery intents to fire.
        new SmsSingleRecipientSender(app, "10086", "hi", 0, true, uri).sendMessage(0);
        ShadowSmsManager.TextMultipartParams sent =
                shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();

        // GSM status report to 10086: message reference 1, status 0 (received).
        byte[] pdu = HexDump.hexStringToByteArray("0006010581" + "0180F6"
                + "21212121212100" + "21212121212100" + "00");
        // The report reaches the app as the first delivery intent, fired with the PDU and its 3gpp
        // format as extras.
        sent.getDeliveryIntents().get(0).send(app, 0,
                new Intent().putExtra("pdu", pdu).putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();

        try (Cursor c = app.getContentResolver().query(uri, new String[] { "status" }, null, null, null)) {
            c.moveToFirst();
            // The received status in the report turns the row's status from pending to
            // STATUS_COMPLETE.
            assertEquals(Sms.STATUS_COMPLETE, c.getInt(0));
        }
    }
}
