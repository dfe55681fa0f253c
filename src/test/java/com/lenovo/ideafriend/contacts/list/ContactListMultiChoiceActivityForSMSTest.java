/*
 * Checks that the SMS recipient picker returns the numbers its caller passed in plus the number
 * ticked in its contacts list. The test seeds one contact with a phone number and opens
 * ContactListMultiChoiceActivityForSMS with the phone content type and the existing-numbers extra.
 * It then waits for the list to load, taps the row and fires the OK action. The result intent's
 * string array must list the given number first and the picked one after it.
 */
package com.lenovo.ideafriend.contacts.list;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.ListView;

import com.lenovo.ideafriend.R;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ContactListMultiChoiceActivityForSMSTest {

    /**
     * Inserts an empty raw contact, then a name row and a phone row pointing to it; the phone row
     * supplies the number the picker returns.
     */
    private void addContact(ContentResolver resolver, String name, String number) {
        long rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI,
                new ContentValues()));
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.DISPLAY_NAME, name);
        resolver.insert(Data.CONTENT_URI, values);
        values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        values.put(Phone.NUMBER, number);
        resolver.insert(Data.CONTENT_URI, values);
    }

    /** Ticking a contact's number in the contacts tab and pressing OK returns it with the given ones. */
    @Test
    public void returnsThePickedNumbers() throws InterruptedException {
        DeviceHost.install();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        addContact(resolver, "Li Lei", "13900000001");
        java.util.ArrayList<String> given = new java.util.ArrayList<String>();
        given.add("10086");
        // The intent's type is the phone content type, and the extra holds numbers the caller
        // already has; the result is expected to keep them ahead of the new picks.
        Intent intent = new Intent().setType(Phone.CONTENT_TYPE)
                .putStringArrayListExtra(ContactListMultiChoiceActivityForSMS.SMS_EXIST_NUMBER_ARRAYS,
                        given);

        ContactListMultiChoiceActivityForSMS activity = Robolectric.buildActivity(
                ContactListMultiChoiceActivityForSMS.class, intent).setup().get();
        // The list view may not exist until the fragment's view is created, so it is looked up
        // again on each pass; polling stops once the list has rows or after 100 passes of 20 ms.
        ListView list = null;
        for (int i = 0; i < 100 && (list == null || list.getCount() == 0); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            list = (ListView) activity.findViewById(android.R.id.list);
        }
        assertEquals(1, list.getCount());
        // A freshly built row view is passed as the clicked view, together with the position and
        // the list's own id for that row.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getItemIdAtPosition(0));

        // Calls the action-mode callback directly with a null mode and a menu item carrying the OK
        // id, as if OK had been pressed.
        activity.onActionItemClicked(null, new RoboMenuItem(R.id.select_or_remove_contact_ok_menu_item));
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The given numbers come first and the ticked one after, under the result extra named
        // here.
        assertArrayEquals(new String[] { "10086", "13900000001" },
                shadowOf(activity).getResultIntent().getStringArrayExtra(
                        "com.lenovo.ideafriend.contacts.list.pickdataresultbyphonenumber"));
    }
}
