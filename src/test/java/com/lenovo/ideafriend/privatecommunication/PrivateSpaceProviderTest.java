package com.lenovo.ideafriend.privatecommunication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.lenovo.ideafriend.privatecommunication.data.PrivateData;
import com.lenovo.ideafriend.privatecommunication.provider.PrivateSpaceProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PrivateSpaceProviderTest {

    @Test
    public void privateContactIsStoredAndClearedWhenNoSecureUserRemains() {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        Uri persons = Uri.withAppendedPath(PrivateSpaceProvider.AUTHORITY_URI, "private_person");
        ContentValues values = new ContentValues();
        values.put("name", "Li Lei");
        values.put("number", "13800138001");
        values.put("formalized_number", "+8613800138001");
        values.put("add_date", 1);
        assertNotNull(cr.insert(persons, values));

        Cursor c = cr.query(persons, null, "number=?", new String[] {"13800138001"}, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        PrivateData data = PrivateData.fromCursor(c, 0);
        assertEquals("Li Lei", data.itemName);
        assertEquals("+8613800138001", data.itemFormattedNumber);
        c.close();

        // the device hands a "0@" (owner's) uri to the same provider without its user id
        final ContentProvider provider = cr.acquireContentProviderClient(
                PrivateSpaceProvider.AUTHORITY_URI).getLocalContentProvider();
        ShadowContentResolver.registerProviderInternal("0@" + PrivateSpaceProvider.AUTHORITY_URI.getAuthority(),
                new PrivateSpaceProvider() {
                    @Override
                    public int delete(Uri uri, String selection, String[] selectionArgs) {
                        return provider.delete(ContentProvider.getUriWithoutUserId(uri), selection, selectionArgs);
                    }
                });
        // a user is removed and the phone has no secure zone left: the private numbers go
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_REMOVED));
        ShadowLooper.idleMainLooper();
        c = cr.query(persons, null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
    }
}
