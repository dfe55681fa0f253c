/*
 * Checks the birthday list in three respects. It lists only contacts that carry a birthday event
 * row, it shows each stored start date unchanged, and its row switch writes a reminder flag into
 * that event's own data row. addContact builds a raw contact with a name and, when given a date, a
 * birthday event. It returns the event row id so the test can read that row back afterwards.
 */
package com.lenovo.ideafriend.contacts.activities;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BirthdayListActivityTest {

    /**
     * Returns the data row id of the birthday event, not the raw contact id, or -1 when birthday
     * is null and no event row is written.
     */
    private long addContact(ContentResolver resolver, String name, String birthday) {
        long rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI,
                new ContentValues()));
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.DISPLAY_NAME, name);
        resolver.insert(Data.CONTENT_URI, values);
        // A contact with no birthday stops after its name row, which is what keeps the second
        // contact off the list.
        if (birthday == null) {
            return -1;
        }
        values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
        values.put(Event.TYPE, Event.TYPE_BIRTHDAY);
        values.put(Event.START_DATE, birthday);
        return ContentUris.parseId(resolver.insert(Data.CONTENT_URI, values));
    }

    /** Only contacts with a birthday are listed; the row's switch turns the reminder on. */
    @Test
    public void listsBirthdaysAndSetsTheReminder() {
        DeviceHost.install();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Only the first contact gets an event, so the list must hold exactly one row.
        long eventId = addContact(resolver, "Li Lei", "1990-05-17");
        addContact(resolver, "Han Meimei", null);

        BirthdayListActivity activity = Robolectric.buildActivity(BirthdayListActivity.class)
                .setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list_goods);
        // The adapter is read right after setup(), without idling the looper, so the test expects
        // the rows to be present by then.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("1990-05-17",
                ((TextView) row.findViewById(R.id.birthday_text)).getText().toString());
        // Clicking the row's checkItem view is what turns the reminder on for that birthday.
        row.findViewById(R.id.checkItem).performClick();

        // The reminder is read from column DATA10 of the event row returned by addContact, and the
        // test expects "1" there after the click.
        Cursor c = resolver.query(ContentUris.withAppendedId(Data.CONTENT_URI, eventId),
                new String[] { Data.DATA10 }, null, null, null);
        c.moveToFirst();
        assertEquals("1", c.getString(0));
        c.close();
    }

    /** A birthday saved without a year ("--MM-dd") is listed as it is stored. */
    @Test
    public void listsABirthdayWithoutAYear() {
        DeviceHost.install();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // "--05-17" has no year, and the row must show it exactly as stored, not reformatted into
        // a full date.
        addContact(resolver, "Li Lei", "--05-17");

        BirthdayListActivity activity = Robolectric.buildActivity(BirthdayListActivity.class)
                .setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list_goods);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("--05-17",
                ((TextView) row.findViewById(R.id.birthday_text)).getText().toString());
    }
}
