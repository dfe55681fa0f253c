package com.lenovo.ideafriend.entities.CombineContact;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;

import com.lenovo.ideafriend.R;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CombineMainActivityTest {

    static void addContact(ContentResolver resolver, String name, String number) {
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

    static int count(ContentResolver resolver) {
        Cursor c = resolver.query(Contacts.CONTENT_URI, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    static void waitFor(View view, int visibility) throws InterruptedException {
        for (int i = 0; i < 150 && view.getVisibility() != visibility; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** One-key merge joins the two entries that have the same name and number. */
    @Test
    public void oneKeyMergeJoinsDuplicates() throws InterruptedException {
        DeviceHost.install();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        addContact(resolver, "Li Lei", "13900000001");
        addContact(resolver, "Li Lei", "13900000001");
        addContact(resolver, "Han Meimei", "13900000002");
        assertEquals(3, count(resolver));

        CombineMainActivity activity = Robolectric.buildActivity(CombineMainActivity.class)
                .setup().get();
        View button = activity.findViewById(R.id.btn_auto_merge);
        for (int i = 0; i < 150 && !button.isEnabled(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        button.performClick();
        for (int i = 0; i < 150 && count(resolver) != 2; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, count(resolver));
    }
}
