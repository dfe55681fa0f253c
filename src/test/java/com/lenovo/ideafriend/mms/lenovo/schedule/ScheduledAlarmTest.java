/*
 * Follows a scheduled SMS from queuing to sending. First a message is queued with SmsMessageSender
 * for an hour ahead. Next the schedule action is broadcast; the services it leads to set an alarm
 * at the message's time. Finally the alarm's pending intent is fired, after which the SMS goes out
 * through SmsManager and its schedule row is gone. runStartedServices does the system's part,
 * running each started AlarmReceiverService and draining the loopers it uses.
 */
package com.lenovo.ideafriend.mms.lenovo.schedule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;

import com.lenovo.ideafriend.mms.android.transaction.SmsMessageSender;
import com.lenovo.ideafriend.utils.IdeafriendHandlerThread;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ScheduledAlarmTest {

    /** Runs the services AlarmReceiver started, as the system would, until their handler is done. */
    private static void runStartedServices(Application app) {
        // Idling the main looper first delivers pending broadcasts, so their receivers have
        // started services before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            // Every started service must be AlarmReceiverService; any other fails the test.
            assertEquals(AlarmReceiverService.class.getName(), started.getComponent().getClassName());
            Robolectric.buildService(AlarmReceiverService.class, started).create().startCommand(0, 1);
            // The service's work runs on the shared IdeafriendHandlerThread, so its looper is
            // idled first and then the main looper, for anything posted back.
            shadowOf(IdeafriendHandlerThread.getInstance().getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The schedule change sets an alarm at the message's time; when it fires the SMS is sent. */
    @Test
    public void dueScheduledSmsIsSentWhenTheAlarmFires() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceHost.install();
        // Services started during application start-up are cleared, so runStartedServices sees
        // only those that the alarm path starts.
        shadowOf(app).clearStartedServices(); // the application's own start-up services
        shadowOf(app).clearStartedServices(); // the Application's start-up starts the cache service
        long when = System.currentTimeMillis() + 3600000L;
        SmsMessageSender sender = new SmsMessageSender(app, new String[] { "10086" }, "later", 5);
        sender.setIsScheduledMsg(true, when);
        sender.sendMessage(5);

        // This broadcast makes the alarm side schedule the next due message.
        app.sendBroadcast(new Intent("com.lenovo.scheduld_msg_action"));
        runStartedServices(app);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        // The alarm's trigger time must equal the scheduled time exactly.
        assertEquals(when, alarm.getTriggerAtMs());

        // Sending the alarm's pending intent by hand fires it. The services it starts are then run
        // to send the SMS.
        alarm.operation.send();
        runStartedServices(app);

        try (Cursor c = app.getContentResolver().query(Uri.parse("content://sms/outbox"),
                new String[] { "body" }, null, null, null)) {
            // The message is still the single outbox row while the schedule table is empty.
            assertEquals(1, c.getCount());
        }
        try (Cursor c = app.getContentResolver().query(ScheduleDBHelper.ScheduleSms.CONTENT_URI,
                null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
        assertEquals("10086", shadowOf(SmsManager.getDefault())
                .getLastSentMultipartTextMessageParams().getDestinationAddress());
    }
}
