/*
 * Checks Recycler's SMS auto delete on a single thread. Four inbox messages dated 1 to 4, with
 * only the oldest locked, are trimmed with a limit of 2 while auto delete is on in the default
 * preferences.
 */
package com.lenovo.ideafriend.mms.android.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Telephony.Sms;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecyclerTest {
    /** With auto delete on, a thread keeps its newest messages up to the limit; locked ones stay. */
    @Test
    public void oldestUnlockedMessagesBeyondTheLimitAreDeleted() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceHost.install();
        long threadId = 0;
        // Every message has the same address, so each insert lands in the same thread, and the
        // last thread id read is that thread.
        for (int date = 1; date <= 4; date++) {
            ContentValues v = new ContentValues();
            v.put(Sms.ADDRESS, "10086");
            v.put(Sms.BODY, "m" + date);
            v.put(Sms.DATE, date);
            v.put(Sms.LOCKED, date == 1 ? 1 : 0);
            Uri uri = app.getContentResolver().insert(Sms.Inbox.CONTENT_URI, v);
            try (Cursor c = app.getContentResolver().query(uri, new String[] { Sms.THREAD_ID }, null, null, null)) {
                c.moveToFirst();
                threadId = c.getLong(0);
            }
        }
        // Auto delete and the limit are read from the default shared preferences, so they are set
        // before the recycler runs. commit writes them synchronously.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(Recycler.AUTO_DELETE, true).putInt(Recycler.SMS_DELETE_LIMIT, 2).commit();

        Recycler.getSmsRecycler().deleteOldMessagesByThreadId(app, threadId);

        try (Cursor c = app.getContentResolver().query(Sms.CONTENT_URI, new String[] { Sms.BODY },
                null, null, Sms.DATE + " DESC")) {
            // Of the unlocked m2, m3 and m4, only the two newest fit the limit of 2, so m2 is
            // deleted. The locked m1 stays although it is oldest, which leaves m4, m3 and m1 in
            // date-descending order.
            assertEquals(3, c.getCount());
            c.moveToPosition(2);
            assertEquals("m1", c.getString(0));
        }
    }
}
