/*
 * Exercises the smart-clear screen, which lists contacts that lack a name or a number. Each test
 * installs the device host, inserts raw contacts with addContact, starts the activity through
 * Robolectric, then waits with listOnceFilled for the list to load. One test deletes through the
 * action bar menu and its confirm dialog, then counts the raw contacts that remain. The other test
 * taps a row and reads the contact behind the edit intent.
 */
package com.lenovo.ideafriend.entities.CombineContact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lenovo.ideafriend.R;

import devicehost.DeviceHost;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ContactSmartClearActivityTest {

    /**
     * A null name or number skips that data row, which is how the incomplete contacts are made;
     * the raw contact row is inserted in every case.
     */
    private void addContact(ContentResolver resolver, String name, String number) {
        long rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI,
                new ContentValues()));
        ContentValues values;
        if (name != null) {
            values = new ContentValues();
            values.put(Data.RAW_CONTACT_ID, rawId);
            values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            values.put(StructuredName.DISPLAY_NAME, name);
            resolver.insert(Data.CONTENT_URI, values);
        }
        if (number != null) {
            values = new ContentValues();
            values.put(Data.RAW_CONTACT_ID, rawId);
            values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            values.put(Phone.NUMBER, number);
            resolver.insert(Data.CONTENT_URI, values);
        }
    }

    /** The screen's list of contacts, once it lists any (or the wait runs out). */
    private static ListView listOnceFilled(ContactSmartClearActivity activity)
            throws InterruptedException {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Polls at most 100 times, 20 ms apart (about two seconds), and stops as soon as the
        // adapter has a row. Each pass runs the main looper so results posted from background work
        // reach the list. The list is returned even if it is still empty, which leaves the failure
        // to the caller's assertion.
        for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return list;
    }

    /** Contacts with no name or no number are listed and deleted; complete ones stay. */
    @Test
    public void listsAndDeletesIncompleteContacts() throws InterruptedException {
        DeviceHost.install();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Of the three contacts, one is complete, one has no number and one has no name, so two
        // are expected in the list.
        addContact(resolver, "Li Lei", "13900000001");
        addContact(resolver, "Han Meimei", null);
        addContact(resolver, null, "13900000002");

        ContactSmartClearActivity activity = Robolectric.buildActivity(
                ContactSmartClearActivity.class).setup().get();
        ListView list = listOnceFilled(activity);
        assertEquals(2, list.getAdapter().getCount());

        // The first action bar button opens the custom menu panel. Its first child starts the
        // delete, which asks for confirmation in an alert dialog.
        activity.getIdeafriendBaseInterface().getActionBarButton(0).performClick();
        ViewGroup panel = (ViewGroup) activity.findViewById(R.id.custom_menu);
        panel.getChildAt(0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        // Runs the same bounded wait, this time until the list empties after the deletion.
        for (int i = 0; i < 100 && list.getAdapter().getCount() > 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Only raw contacts with DELETED=0 are counted, so rows marked deleted but not yet purged
        // are left out; the one that remains is the complete contact.
        Cursor c = resolver.query(RawContacts.CONTENT_URI, null, RawContacts.DELETED + "=0",
                null, null);
        assertEquals(1, c.getCount());
        c.close();
    }

    /** Tapping a listed contact opens the editor on that contact. */
    @Test
    public void tapOpensTheEditorOnTheTappedContact() throws InterruptedException {
        DeviceHost.install();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        addContact(resolver, "Han Meimei", null);

        ContactSmartClearActivity activity = Robolectric.buildActivity(
                ContactSmartClearActivity.class).setup().get();
        ListView list = listOnceFilled(activity);
        // The row view from getView is passed as the clicked view, with position 0 and id 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Runs the looper tasks due within the next second so the click's work finishes before the
        // started intent is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        // Queries the edit intent's data URI for the display name, which shows that it points at
        // the one contact inserted.
        Cursor c = resolver.query(edit.getData(), new String[] { Contacts.DISPLAY_NAME }, null,
                null, null);
        assertTrue(c.moveToFirst());
        assertEquals("Han Meimei", c.getString(0));
        c.close();
    }
}
