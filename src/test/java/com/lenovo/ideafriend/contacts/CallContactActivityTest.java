/*
 * Checks that an ACTION_CALL intent on a contact URI, typed with the provider's own MIME type,
 * resolves to CallContactActivity. Once started, the activity must launch a call to that contact's
 * number and finish. The contact is added through ContactsTabTest's helper, and its id is read
 * from the first row the Contacts table returns.
 */
package com.lenovo.ideafriend.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;

import com.lenovo.ideafriend.contacts.list.ContactsTabTest;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallContactActivityTest {

    @Test
    public void aCallOnAContactCallsItsNumber() {
        DeviceHost.install();
        ContactsTabTest.addContact("Alice", "13700000001");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Cursor c = resolver.query(Contacts.CONTENT_URI, new String[] {Contacts._ID}, null, null,
                null);
        c.moveToFirst();
        Uri contact = ContentUris.withAppendedId(Contacts.CONTENT_URI, c.getLong(0));
        c.close();
        // setDataAndType sets both at once because setData alone clears the type, and
        // resolveActivity below matches on the MIME type taken from resolver.getType.
        Intent call = new Intent(Intent.ACTION_CALL).setDataAndType(contact,
                resolver.getType(contact));
        ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(call, 0);
        assertEquals(CallContactActivity.class.getName(), ri.activityInfo.name);

        CallContactActivity activity = Robolectric.buildActivity(CallContactActivity.class,
                call).setup().get();
        // getNextStartedActivity returns the first intent the activity started during setup(); its
        // tel: URI must carry the number given to addContact.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:13700000001", dial.getData().toString());
        // The activity has to finish itself after handing the call on.
        assertTrue(activity.isFinishing());
    }
}
