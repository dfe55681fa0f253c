/*
 * Tests the Done button of SetScheduleMsgTimeActivity in two modes. In edit mode the intent
 * carries is_exists_data, the SMS id and the new time; in fresh-pick mode it carries only
 * EXTRA_TIME. An edit must rewrite both the SMS row's date and the schedule table's
 * send_time_mills and return the time as scheduled_time, and the date must still be rewritten
 * after the activity is recreated. A past time must keep the screen open behind an error dialog.
 * Each edit test first creates a real scheduled SMS through SmsMessageSender, so there is a row to
 * move.
 */
package com.lenovo.ideafriend.mms.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.mms.android.transaction.SmsMessageSender;
import com.lenovo.ideafriend.mms.lenovo.schedule.ScheduleDBHelper;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SetScheduleMsgTimeActivityTest {

    /** Schedules an SMS to 10086 for the time; returns its id in the outbox. */
    private static long scheduleSms(Application app, long time) throws Exception {
        // Uses the same sending path as the app, with thread id 5. Because the message is flagged
        // as scheduled before sendMessage, it waits in the outbox with the given time as its date.
        SmsMessageSender sender = new SmsMessageSender(app, new String[] { "10086" }, "later", 5);
        sender.setIsScheduledMsg(true, time);
        sender.sendMessage(5);
        // The outbox holds only this message, so the first row's _id is its id.
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://sms/outbox"),
                new String[] { "_id" }, null, null, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /** The time screen's intent for moving the scheduled SMS to the time. */
    private static Intent modifyIntent(Application app, long smsId, long time) {
        // is_exists_data puts the screen in edit mode for the SMS with the given id, not just a
        // time pick.
        return new Intent(app, SetScheduleMsgTimeActivity.class)
                .putExtra("is_exists_data", true)
                .putExtra(SetScheduleMsgTimeActivity.EXTRA_ID, smsId)
                .putExtra(SetScheduleMsgTimeActivity.EXTRA_TIME, time);
    }

    /** Moving a scheduled SMS to another time rewrites its date and its schedule row, and returns the time. */
    @Test
    public void changedTimeIsStoredAndReturned() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceHost.install();
        long first = System.currentTimeMillis() + 3600000L;
        long smsId = scheduleSms(app, first);

        // Truncates to a whole minute and adds an hour. For example, first = 7,265,000 gives
        // 7,265,000 / 60000 = 121, then 121 + 60 = 181, then 181 × 60000 = 10,860,000, so later is
        // minute-aligned and about an hour past first.
        long later = (first / 60000L + 60) * 60000L;
        Intent modify = modifyIntent(app, smsId, later);
        SetScheduleMsgTimeActivity activity =
                Robolectric.buildActivity(SetScheduleMsgTimeActivity.class, modify).setup().get();
        // Done is pressed without touching the pickers, so the EXTRA_TIME value is what gets
        // stored.
        activity.findViewById(R.id.done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(later, shadowOf(activity).getResultIntent().getLongExtra("scheduled_time", 0));
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://sms/" + smsId),
                new String[] { "date" }, null, null, null)) {
            c.moveToFirst();
            assertEquals(later, c.getLong(0));
        }
        // The schedule table holds only this message, so its first row is the one that scheduleSms
        // created.
        try (Cursor c = app.getContentResolver().query(ScheduleDBHelper.ScheduleSms.CONTENT_URI,
                new String[] { "send_time_mills" }, null, null, null)) {
            c.moveToFirst();
            assertEquals(later, c.getLong(0));
        }
    }

    /** Recreated (e.g. turned) while moving a scheduled SMS, Done still rewrites its date. */
    @Test
    public void changedTimeIsStoredAfterRecreation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceHost.install();
        long first = System.currentTimeMillis() + 3600000L;
        long smsId = scheduleSms(app, first);
        Uri sms = Uri.parse("content://sms/" + smsId);

        long later = (first / 60000L + 60) * 60000L;
        Intent modify = modifyIntent(app, smsId, later);
        ActivityController<SetScheduleMsgTimeActivity> controller =
                Robolectric.buildActivity(SetScheduleMsgTimeActivity.class, modify).setup();
        // recreate() saves, destroys and rebuilds the activity. The SMS id and time must survive
        // into the new instance for Done to rewrite the right row.
        controller.recreate();
        controller.get().findViewById(R.id.done).performClick();

        try (Cursor c = app.getContentResolver().query(sms, new String[] { "date" }, null, null, null)) {
            c.moveToFirst();
            assertEquals(later, c.getLong(0));
        }
    }

    /** A time already past is refused with the error dialog; nothing is returned. */
    @Test
    public void pastTimeIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        Intent pick = new Intent(app, SetScheduleMsgTimeActivity.class)
                .putExtra(SetScheduleMsgTimeActivity.EXTRA_TIME, 120000L);
        SetScheduleMsgTimeActivity activity =
                Robolectric.buildActivity(SetScheduleMsgTimeActivity.class, pick).setup().get();
        activity.findViewById(R.id.done).performClick();

        // The screen stays open and shows a dialog instead of finishing.
        assertFalse(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
