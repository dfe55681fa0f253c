/*
 * Fills the contacts provider with a local raw contact, a name row and phone rows. It then runs
 * the cache sync service from the start intent the application queued, and polls ContactsInfoCache
 * until the number resolves. The first test looks the number up with spaces in it, so the cache
 * must match it despite those separators. The second test puts a phone row with a null number
 * before the real one, and expects the contact to be cached anyway. DeviceHost.install() runs
 * first in each test, before any provider write.
 */
package com.lenovo.ideafriend.utils.contactscache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ContactsCacheSyncServiceTest {

    /** The service the start-up starts fills the contact cache: a number finds its contact. */
    @Test
    public void startedServiceCachesContactsByNumber() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceHost.install();
        ContentResolver cr = app.getContentResolver();
        long rawId = insertPhoneRawContact(cr);
        insertData(cr, rawId, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, "Alice");
        insertData(cr, rawId, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "13912345678");

        ContactInfo info = startServiceAndLookUp(app, "139 1234 5678");
        assertNotNull(info);
        assertEquals("Alice", info.mDispName);
    }

    /** A phone row without a number does not keep the other contacts out of the cache. */
    @Test
    public void phoneRowWithoutNumberStillLetsTheCacheFill() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceHost.install();
        ContentResolver cr = app.getContentResolver();
        long rawId = insertPhoneRawContact(cr);
        insertData(cr, rawId, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, "Bob");
        // ContentValues.put with a null String stores a NULL column, giving a phone row that has
        // no number.
        insertData(cr, rawId, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, null);
        insertData(cr, rawId, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "13698765432");

        ContactInfo info = startServiceAndLookUp(app, "13698765432");
        assertNotNull(info);
        assertEquals("Bob", info.mDispName);
    }

    /** Inserts a raw contact of the phone's local account; returns its id. */
    private static long insertPhoneRawContact(ContentResolver cr) {
        ContentValues raw = new ContentValues();
        raw.put(RawContacts.ACCOUNT_NAME, "Phone");
        raw.put(RawContacts.ACCOUNT_TYPE, "Local Phone Account");
        // The returned URI ends with the new row's id. parseLong throws if that last segment is
        // not numeric, and a null URI fails with NullPointerException.
        return Long.parseLong(cr.insert(RawContacts.CONTENT_URI, raw).getLastPathSegment());
    }

    /**
     * Runs the service the start-up started and returns the cache's contact for the number once
     * the cache has one (null if the wait runs out).
     */
    private static ContactInfo startServiceAndLookUp(Application app, String number)
            throws InterruptedException {
        // Takes the next service start intent recorded by the shadow application, the one the
        // start-up queued, rather than building a new intent.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(ContactsCacheSyncService.class, started).create()
                .startCommand(0, 1);
        ContactInfo info = null;
        // Polls at most 200 times with a 20 ms sleep, about 4 seconds in all. Each round idles the
        // main looper so that work posted there can run, and the sleep gives other threads time to
        // fill the cache.
        for (int i = 0; i < 200 && info == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            info = ContactsInfoCache.getContactInfoViaNumberOrEmail(number);
        }
        return info;
    }

    private static void insertData(ContentResolver cr, long rawId, String mimeType, String column,
            String value) {
        ContentValues v = new ContentValues();
        v.put(Data.RAW_CONTACT_ID, rawId);
        v.put(Data.MIMETYPE, mimeType);
        v.put(column, value);
        cr.insert(Data.CONTENT_URI, v);
    }
}
