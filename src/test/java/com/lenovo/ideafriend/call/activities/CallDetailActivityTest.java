/*
 * Inserts one incoming call into the call log provider and opens the detail screen on that call's
 * URI. It expects the number as the screen title and a single list row that describes the call as
 * incoming.
 */
package com.lenovo.ideafriend.call.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog.Calls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import devicehost.DeviceHost;

@RunWith(RobolectricTestRunner.class)
public class CallDetailActivityTest {
    @Test
    public void viewingACallShowsItsNumberAndType() {
        DeviceHost.install();
        ContentValues call = new ContentValues();
        call.put(Calls.NUMBER, "13800001234");
        call.put(Calls.TYPE, Calls.INCOMING_TYPE);
        call.put(Calls.DATE, 1000L);
        call.put(Calls.DURATION, 65L);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(Calls.CONTENT_URI, call);

        // The ACTION_VIEW data is the call log content URI plus the id parsed from the insert
        // result, so the screen resolves exactly the row just added.
        CallDetailActivity activity = Robolectric.buildActivity(CallDetailActivity.class,
                new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(Calls.CONTENT_URI,
                        ContentUris.parseId(uri)))).setup().get();
        assertEquals("13800001234", activity.getTitle().toString());
        assertEquals(1, activity.getListAdapter().getCount());
        assertTrue(activity.getListAdapter().getItem(0).toString().startsWith("Incoming call"));
    }
}
