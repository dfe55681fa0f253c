/*
 * Builds a contact list adapter over three inserted contacts and checks its sort order, letter
 * sections and search. setUp fills the provider through addContact. load configures an adapter and
 * a ProfileAndContactsLoader for an all-accounts filter and an optional query, then feeds the
 * loaded cursor into partition 0. Each test reads display names and section indices back from the
 * adapter.
 */
package com.lenovo.ideafriend.contacts.list;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import devicehost.DeviceHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DefaultContactListAdapterTest {
    private Context mContext;

    /**
     * Each contact is one raw contact row plus two data rows tied to it by RAW_CONTACT_ID: a
     * structured name and a phone number.
     */
    private void addContact(String name, String number) {
        ContentResolver resolver = mContext.getContentResolver();
        // The new raw contact's id is parsed from the last segment of the returned URI, and both
        // data rows need it to attach.
        long rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI,
                new ContentValues()));
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.DISPLAY_NAME, name);
        resolver.insert(Data.CONTENT_URI, values);
        // A fresh ContentValues keeps the name key from carrying over into the phone row.
        values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        values.put(Phone.NUMBER, number);
        resolver.insert(Data.CONTENT_URI, values);
    }

    @Before
    public void setUp() {
        DeviceHost.install();
        mContext = RuntimeEnvironment.getApplication();
        // Contacts are inserted out of alphabetical order, so the sorted order the tests see comes
        // from the loader or adapter, not from insertion.
        addContact("Carol", "13700000003");
        addContact("Alice", "13700000001");
        addContact("Andy", "13900000002");
    }

    private DefaultContactListAdapter load(String query) {
        DefaultContactListAdapter adapter = new DefaultContactListAdapter(mContext);
        adapter.setFilter(ContactListFilter.createFilterWithType(
                ContactListFilter.FILTER_TYPE_ALL_ACCOUNTS));
        // A null query leaves search mode off; any non-null string, even an empty one, turns it
        // on.
        adapter.setSearchMode(query != null);
        adapter.setQueryString(query);
        ProfileAndContactsLoader loader = new ProfileAndContactsLoader(mContext);
        // The adapter configures the loader for partition 0 before loading, and the loaded cursor
        // goes back into that same partition; loadInBackground runs synchronously on the test
        // thread.
        adapter.configureLoader(loader, 0);
        adapter.changeCursor(0, loader.loadInBackground());
        return adapter;
    }

    @Test
    public void listsContactsSortedWithTheirLetterSections() {
        // With no query all three contacts come back sorted by name: the two A names at positions
        // 0 and 1 and the C name at 2, so the sections are A and C.
        DefaultContactListAdapter adapter = load(null);
        assertEquals(3, adapter.getCount());
        assertEquals("Alice", adapter.getContactDisplayName(0));
        assertEquals("Carol", adapter.getContactDisplayName(2));
        assertArrayEquals(new Object[] {"A", "C"}, adapter.getSections());
        // Section 1 (C) starts at position 2, after the two A entries; position 1 is the second A
        // entry, so it belongs to section 0.
        assertEquals(2, adapter.getPositionForSection(1));
        assertEquals(0, adapter.getSectionForPosition(1));
    }

    @Test
    public void searchMatchesNameOrNumber() {
        // "car" matches only one display name. "139" matches only the number that begins 139,
        // because the other two numbers begin 137.
        DefaultContactListAdapter byName = load("car");
        assertEquals(1, byName.getCount());
        assertEquals("Carol", byName.getContactDisplayName(0));
        DefaultContactListAdapter byNumber = load("139");
        assertEquals(1, byNumber.getCount());
        assertEquals("Andy", byNumber.getContactDisplayName(0));
    }
}
