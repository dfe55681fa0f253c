/*
 * Checks that the reminder list shows only birthdays whose reminder flag is on, and that it places
 * today's birthdays in the current-day section. It seeds two contacts whose birthday falls on
 * today's month and day, one flagged "1" and one "0". It then builds the activity and counts the
 * rows inflated into the curr_day section's remind_items container.
 */
package com.lenovo.ideafriend.contacts.activities;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RemindListActivityTest {

    /**
     * Creates an empty raw contact, a name row for it, and a birthday event row that holds the
     * date string and a reminder flag in DATA10. The test passes "1" for a reminder that is on and
     * "0" for one that is off.
     */
    private void addBirthday(ContentResolver resolver, String name, String date, String remind) {
        long rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI,
                new ContentValues()));
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.DISPLAY_NAME, name);
        resolver.insert(Data.CONTENT_URI, values);
        values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
        values.put(Event.TYPE, Event.TYPE_BIRTHDAY);
        values.put(Event.START_DATE, date);
        values.put(Data.DATA10, remind);
        resolver.insert(Data.CONTENT_URI, values);
    }

    /** Only birthdays whose reminder is on are shown; today's go to the first section. */
    @Test
    public void showsTodaysFlaggedBirthdays() {
        DeviceHost.install();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Only the month and day come from the current date and the year is fixed at 1990, so the
        // event is a birthday today in any year.
        String today = "1990" + new SimpleDateFormat("-MM-dd").format(new Date());
        addBirthday(resolver, "Li Lei", today, "1");
        addBirthday(resolver, "Han Meimei", today, "0");

        RemindListActivity activity = Robolectric.buildActivity(RemindListActivity.class)
                .setup().get();
        // The today section is a container view whose rows are children of its remind_items group,
        // so the child count is the number of listed birthdays.
        View todaySection = activity.findViewById(R.id.curr_day);
        ViewGroup rows = (ViewGroup) todaySection.findViewById(R.id.remind_items);
        assertEquals(View.VISIBLE, todaySection.getVisibility());
        assertEquals(1, rows.getChildCount());
        assertEquals("Li Lei",
                ((TextView) rows.getChildAt(0).findViewById(R.id.titleItem)).getText().toString());
        // Both birthdays fall today, so the next-week section has nothing to show and is expected
        // to be hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.next_week).getVisibility());
    }
}
