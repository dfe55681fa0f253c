/*
 * Checks under Robolectric that the favorite-contacts screen lists only starred contacts. It seeds
 * the provider with one starred and one unstarred contact, builds the activity, pumps the main
 * looper until the list adapter has rows, and then expects exactly one row, named Li Lei.
 */
package com.lenovo.ideafriend.contacts.activities;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.ListView;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FavoriteContactsActivityTest {

    /**
     * Inserts a raw contact whose starred flag is stored as 1 or 0, then a structured-name data
     * row tied to that raw id, which gives the aggregated contact its display name. Returns the
     * raw contact id parsed from the insert's result URI.
     */
    private long addContact(ContentResolver resolver, String name, boolean starred) {
        ContentValues values = new ContentValues();
        values.put(RawContacts.STARRED, starred ? 1 : 0);
        long rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, values));
        values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.DISPLAY_NAME, name);
        resolver.insert(Data.CONTENT_URI, values);
        return rawId;
    }

    @Test
    public void listsOnlyTheStarredContacts() throws InterruptedException {
        // Runs before the provider is touched, as it does at the start of every test in this
        // suite.
        DeviceHost.install();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        addContact(resolver, "Li Lei", true);
        addContact(resolver, "Han Meimei", false);

        FavoriteContactsActivity activity = Robolectric.buildActivity(
                FavoriteContactsActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // The list fills asynchronously, so this loop sleeps and drains the main looper until the
        // adapter has rows. It gives up after 100 rounds, about 2 seconds of sleep, and then the
        // count assertion fails with 0.
        for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, list.getAdapter().getCount());
        // The adapter's items are cursor rows, so the name is read from the aggregated contact's
        // DISPLAY_NAME column.
        Cursor row = (Cursor) list.getAdapter().getItem(0);
        assertEquals("Li Lei", row.getString(row.getColumnIndex(Contacts.DISPLAY_NAME)));
    }
}
