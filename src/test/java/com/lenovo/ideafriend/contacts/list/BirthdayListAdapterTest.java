/*
 * Checks BirthdayListAdapter's reminder switch. Each test stores a birthday event row, builds the
 * adapter from a one-row list of maps, and clicks the row's R.id.checkItem view. The tests expect
 * each click to toggle the view's selected state and to write "1" or "0" into DATA10 of the event
 * row named by the map's "id", which reminderFlag() reads back. That "id" is the event's data row
 * id as text, not a contact id.
 */
package com.lenovo.ideafriend.contacts.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BirthdayListAdapterTest {

    /** The reminder switch of a birthday row writes its flag into data10 of the event row. */
    @Test
    public void reminderSwitchStoresTheFlagOnTheBirthday() {
        // There is no @Before method, so each test calls install itself before touching the
        // resolver.
        DeviceHost.install();
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        // Raw-contact values that put the birthday in the local phone account; the second test
        // inserts with no account values at all.
        ContentValues account = new ContentValues();
        account.put(RawContacts.ACCOUNT_TYPE, "Local Phone Account");
        account.put(RawContacts.ACCOUNT_NAME, "Phone");
        long eventId = insertBirthday(resolver, account, "1990-05-17");

        // One row as BirthdayListActivity builds it: the reminder is off.
        Map<String, Object> row = new HashMap<String, Object>();
        // The event row's id as text, the same row that reminderFlag reads.
        row.put("id", "" + eventId);
        row.put("name", "Bob");
        row.put("number", "13800000001");
        // The first element is the date the row shows, checked just below; the second is left
        // null.
        row.put("birthday", new String[] { "1990-05-17", null });
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        rows.add(row);
        BirthdayListAdapter adapter = new BirthdayListAdapter(app, rows);
        // Passing null as convertView makes the adapter inflate a new row.
        View view = adapter.getView(0, null, new FrameLayout(app));
        assertEquals("1990-05-17", ((TextView) view.findViewById(R.id.birthday_text)).getText().toString());

        View check = view.findViewById(R.id.checkItem);
        assertFalse(check.isSelected());
        // The first click turns the reminder on, and the flag must already be stored, since it is
        // read straight from the provider.
        check.performClick();
        assertTrue(check.isSelected());
        assertEquals("1", reminderFlag(resolver, eventId));
        // A second click reverses both the selection and the stored flag.
        check.performClick();
        assertFalse(check.isSelected());
        assertEquals("0", reminderFlag(resolver, eventId));
    }

    /** A row shown again (scrolled off and back) keeps the switch's state, and a tap turns it off. */
    @Test
    public void reminderSwitchKeepsItsStateWhenTheRowIsShownAgain() {
        DeviceHost.install();
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        long eventId = insertBirthday(resolver, new ContentValues(), "1990-05-17");
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("id", "" + eventId);
        row.put("birthday", new String[] { "1990-05-17", null });
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        rows.add(row);
        BirthdayListAdapter adapter = new BirthdayListAdapter(app, rows);
        FrameLayout parent = new FrameLayout(app);
        View view = adapter.getView(0, null, parent);
        // Turns the reminder on before the row is bound again.
        view.findViewById(R.id.checkItem).performClick();

        // Handing the same view back as convertView takes the recycling path; the selected state
        // must survive the rebinding rather than being reset.
        view = adapter.getView(0, view, parent);
        View check = view.findViewById(R.id.checkItem);
        assertTrue(check.isSelected());
        check.performClick();
        // The tap after rebinding turns the reminder off, so the flag goes from "1" back to "0".
        assertEquals("0", reminderFlag(resolver, eventId));
    }

    /** Inserts a raw contact with the values and a birthday event on it; returns the event's id. */
    private static long insertBirthday(ContentResolver resolver, ContentValues rawContact,
            String startDate) {
        // parseId takes the new raw contact's id from the returned URI; the event row points to
        // it.
        long rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, rawContact));
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
        values.put(Event.START_DATE, startDate);
        values.put(Event.TYPE, Event.TYPE_BIRTHDAY);
        return ContentUris.parseId(resolver.insert(Data.CONTENT_URI, values));
    }

    /**
     * Reads DATA10 of the event row as a string; the finally block closes the cursor even when the
     * row is missing and getString throws.
     */
    private static String reminderFlag(ContentResolver resolver, long eventId) {
        Cursor c = resolver.query(ContentUris.withAppendedId(Data.CONTENT_URI, eventId),
                new String[] { Data.DATA10 }, null, null, null);
        try {
            c.moveToFirst();
            return c.getString(0);
        } finally {
            c.close();
        }
    }
}
