/*
 * Exercises ContactLoader in two ways: asynchronously, by registering a listener and starting the
 * load, and synchronously, through loadInBackground for an id with no contact. One raw contact is
 * inserted with a name row and a phone row. Its aggregate contact id is read back from RawContacts
 * to build the Contacts URI the loader is given. The loaded Result must show the inserted display
 * name, one entity holding both data rows, and no directory entry. A second loader pointed at id
 * 9999 must report not found.
 */
package com.lenovo.ideafriend.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.content.Loader;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import org.robolectric.RuntimeEnvironment;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ContactLoaderTest {

    /** As the grid widget does: register a listener, start loading, get the contact back. */
    @Test
    public void loadsContactWithItsEntitiesAndReportsMissingOnes() throws Exception {
        DeviceHost.install();
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        // Empty ContentValues are enough for the provider to create a raw contact. Its id is
        // parsed from the returned URI and reused by both data rows.
        long rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues name = new ContentValues();
        name.put(Data.RAW_CONTACT_ID, rawId);
        name.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        name.put(StructuredName.DISPLAY_NAME, "Ada Lovelace");
        resolver.insert(Data.CONTENT_URI, name);
        ContentValues phone = new ContentValues();
        phone.put(Data.RAW_CONTACT_ID, rawId);
        phone.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        phone.put(Phone.NUMBER, "10086");
        resolver.insert(Data.CONTENT_URI, phone);
        // The loader takes a Contacts URI, not a RawContacts one, so the contact id the provider
        // assigned to this raw contact is looked up here.
        android.database.Cursor c = resolver.query(RawContacts.CONTENT_URI,
                new String[] { RawContacts.CONTACT_ID }, RawContacts._ID + "=" + rawId, null, null);
        c.moveToFirst();
        Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, c.getLong(0));
        c.close();

        // The AtomicReference carries the result out of the callback, and the wait loop below
        // stops as soon as it is set.
        final AtomicReference<ContactLoader.Result> got = new AtomicReference<ContactLoader.Result>();
        ContactLoader loader = new ContactLoader(context, contactUri, false, true, false);
        loader.registerListener(0, new Loader.OnLoadCompleteListener<ContactLoader.Result>() {
            @Override
            public void onLoadComplete(Loader<ContactLoader.Result> l, ContactLoader.Result data) {
                got.set(data);
            }
        });
        loader.startLoading();
        // Each pass sleeps 20 ms and then runs what is queued on the main looper, where the
        // completion callback is delivered. After 100 passes, about 2 s, it gives up; result then
        // stays null and the next assertion throws.
        for (int i = 0; i < 100 && got.get() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        ContactLoader.Result result = got.get();
        assertTrue(result.isLoaded());
        assertEquals("Ada Lovelace", result.getDisplayName());
        assertEquals(1, result.getEntities().size());
        Entity entity = result.getEntities().get(0);
        // The single entity is the one raw contact, and its two sub-values are the name row and
        // the phone row inserted above.
        assertEquals(2, entity.getSubValues().size());
        assertFalse(result.isDirectoryEntry());

        // loadInBackground is called directly, so no listener or looper is involved. No row was
        // inserted with id 9999 in this test.
        ContactLoader missing = new ContactLoader(context,
                ContentUris.withAppendedId(Contacts.CONTENT_URI, 9999), false, false, false);
        assertTrue(missing.loadInBackground().isNotFound());
    }
}
