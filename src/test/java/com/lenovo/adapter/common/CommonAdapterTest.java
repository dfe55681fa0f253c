/*
 * Checks under Robolectric that the adapter's ADN storage query counts entries added through the
 * content resolver: two phonebook entries are inserted, then getAdnStorageInfo(0) is expected to
 * report 248 of 250.
 */
package com.lenovo.adapter.common;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonAdapterTest {

    /** The card's free entries are its capacity less the entries stored on it. */
    @Test
    public void adnStorageInfoCountsTheCardsStoredEntries() throws Exception {
        DeviceHost.install();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("tag", "Li Lei");
        values.put("number", "13900000001");
        resolver.insert(Uri.parse("content://icc/adn"), values);
        // The same ContentValues is reused, and put replaces a key's value, so the second insert
        // carries only the second entry's tag and number.
        values.put("tag", "Han Meimei");
        values.put("number", "13900000002");
        resolver.insert(Uri.parse("content://icc/adn"), values);

        // Index 0 is expected to hold the free count and index 1 the capacity: 250 less the two
        // rows inserted above gives 248.
        int[] info = new CommonAdapter().getAdnStorageInfo(0);
        assertEquals(248, info[0]);
        assertEquals(250, info[1]);
    }
}
