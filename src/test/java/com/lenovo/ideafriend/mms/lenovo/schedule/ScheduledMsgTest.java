/*
 * Checks the queuing side of a scheduled SMS without firing any alarm. After SmsMessageSender
 * sends with the scheduled flag, the message must sit in the outbox dated at its send time and
 * appear in the schedule table with thread 5 and that time. No send-message broadcast may have
 * gone out. Rebuilding ScheduledMsgCache must then mark thread 5, return the time for the SMS id,
 * and broadcast the schedule action with the first due message's URI.
 */
package com.lenovo.ideafriend.mms.lenovo.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.lenovo.ideafriend.mms.android.transaction.SmsMessageSender;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScheduledMsgTest {

    /**
     * A text set for a time waits in the outbox with that date, is registered in the schedule
     * table, and the cache marks it and tells the alarm side which message is due first.
     */
    @Test
    public void scheduledTextIsQueuedForItsTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceHost.install();
        long when = System.currentTimeMillis() + 3600000L;
        SmsMessageSender sender = new SmsMessageSender(app, new String[] { "10086" }, "later", 5);
        sender.setIsScheduledMsg(true, when);
        sender.sendMessage(5);

        long smsId;
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://sms/outbox"),
                new String[] { "_id", "date" }, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            smsId = c.getLong(0);
            assertEquals(when, c.getLong(1));
        }
        try (Cursor c = app.getContentResolver().query(ScheduleDBHelper.ScheduleSms.CONTENT_URI,
                ScheduledMsg.ALL_PROJECTION, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(5, c.getLong(ScheduledMsg.COLUMN_THREAD_ID));
            assertEquals(when, c.getLong(ScheduledMsg.COLUMN_SEND_TIME));
        }
        // Finding no ACTION_SEND_MESSAGE broadcast shows the scheduled text was held back instead
        // of being sent at once.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            assertFalse(SmsMessageSender.ACTION_SEND_MESSAGE.equals(i.getAction()));
        }

        ScheduledMsgCache cache = ScheduledMsgCache.getInstance();
        final CountDownLatch built = new CountDownLatch(1);
        // The rebuild completes asynchronously. The update listener counts the latch down, so the
        // test waits for it for up to 5 seconds.
        cache.setOnScheduledMsgCacheUpdateListener(built::countDown);
        cache.rebuildCache();
        built.await(5, TimeUnit.SECONDS);
        assertTrue(cache.isThreadContainsScheduledMsg(5));
        // getScheduledTime(false, smsId) must return the same send time that was stored.
        assertEquals(when, cache.getScheduledTime(false, smsId));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        ScheduledMsg first = null;
        for (Intent i : sent) {
            // The loop keeps the scheduledmsg extra of the last schedule-action broadcast it
            // finds.
            if ("com.lenovo.scheduld_msg_action".equals(i.getAction())) {
                first = i.getParcelableExtra("scheduledmsg");
            }
        }
        // scheduledUri ends with the SMS row id, which ties the announced first message to this
        // outbox row.
        assertEquals(smsId, Long.parseLong(Uri.parse(first.scheduledUri).getLastPathSegment()));
    }
}
