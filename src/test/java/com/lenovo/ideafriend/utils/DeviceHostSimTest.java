package com.lenovo.ideafriend.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import devicehost.DeviceHost;

@RunWith(RobolectricTestRunner.class)
public class DeviceHostSimTest {

    @Before
    public void setUp() {
        DeviceHost.install();
    }

    @Test
    public void simContactWrittenToTheCardIsReadBackWithItsIndex() {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues v = new ContentValues();
        v.put("tag", "Han Meimei");
        v.put("number", "13900139000");
        v.put("anrs", "01012345678");
        Uri uri = cr.insert(Uri.parse("content://icc/adn"), v);
        assertEquals("content://icc/adn/1", String.valueOf(uri));

        Cursor c = cr.query(Uri.parse("content://icc/adn"),
                new String[] { "index", "name", "number", "emails", "anrs", "groupIds" }, null, null, null);
        try {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
            assertEquals("Han Meimei", c.getString(1));
            assertEquals("13900139000", c.getString(2));
            assertEquals("01012345678", c.getString(4));
        } finally {
            c.close();
        }
    }
}
