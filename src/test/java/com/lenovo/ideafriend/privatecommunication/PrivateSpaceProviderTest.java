/*
 * Inserts one row into the private-space provider's person table, sends a user-removed broadcast,
 * and checks that the table is then empty. The main looper is drained between the broadcast and
 * the query, so the receivers for that action have run before the count is read.
 */
package com.lenovo.ideafriend.privatecommunication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.lenovo.ideafriend.privatecommunication.provider.PrivateSpaceProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import devicehost.DeviceHost;

@RunWith(RobolectricTestRunner.class)
public class PrivateSpaceProviderTest {

    @Test
    public void privateNumbersAreClearedWhenNoSecureUserRemains() {
        // Installed before the provider or any broadcast is reached.
        DeviceHost.install();
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        Uri persons = Uri.withAppendedPath(PrivateSpaceProvider.AUTHORITY_URI, "private_person");
        ContentValues values = new ContentValues();
        values.put("name", "Li Lei");
        values.put("number", "13800138001");
        values.put("formalized_number", "+8613800138001");
        values.put("add_date", 1);
        // A null Uri would mean the row was refused, and the zero count later would then prove
        // nothing.
        assertNotNull(cr.insert(persons, values));

        // a user is removed and the phone has no secure zone left: the private numbers go
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_REMOVED));
        // sendBroadcast only queues delivery; idling the main looper runs the receivers before the
        // query.
        ShadowLooper.idleMainLooper();
        Cursor c = cr.query(persons, null, null, null, null);
        // Zero rows means the one person inserted above was removed by the broadcast's handling.
        assertEquals(0, c.getCount());
        c.close();
    }
}
