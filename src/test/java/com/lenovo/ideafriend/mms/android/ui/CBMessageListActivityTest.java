/*
 * Seeds three cell broadcast rows across two threads and opens CBMessageListActivity for thread 5.
 * Only thread 5's two rows must be listed, older first, and opening must mark those two read while
 * thread 6 stays unread. Both checks poll, because neither result is ready at once after setup.
 */
package com.lenovo.ideafriend.mms.android.ui;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CBMessageListActivityTest {
    private static final Uri CB = Uri.parse("content://cb/messages");

    /**
     * Inserts one broadcast row on channel 50 for the given thread; no read value is put, yet the
     * read = 0 query later finds such rows until the activity marks them.
     */
    private static void add(long threadId, String body, long date) {
        ContentValues v = new ContentValues();
        v.put("thread_id", threadId);
        v.put("body", body);
        v.put("date", date);
        v.put("channel_id", 50);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CB, v);
    }

    /** Only the thread's broadcasts are listed, oldest first, and opening marks just them read. */
    @Test
    public void listsTheThreadsBroadcastsAndMarksThemRead() throws Exception {
        DeviceHost.install();
        // Inserted newest first, so the oldest-first order seen later comes from the list's
        // sorting and not from insertion order.
        add(5, "second", 2000);
        add(5, "first", 1000);
        add(6, "other thread", 1500);

        CBMessageListActivity activity = Robolectric.buildActivity(CBMessageListActivity.class,
                CBMessageListActivity.createIntent(RuntimeEnvironment.getApplication(), 5)).setup().get();
        int count = 0;
        // Up to 100 rounds of draining the main looper and waiting 20 ms, about two seconds, until
        // both rows are listed.
        for (int i = 0; i < 100 && count != 2; i++) {
            ShadowLooper.idleMainLooper();
            count = activity.getListAdapter().getCount();
            Thread.sleep(20);
        }
        assertEquals(2, count);
        TextView body = (TextView) activity.getListAdapter().getView(0, null, activity.getListView())
                .findViewById(android.R.id.text1);
        assertEquals("first", body.getText().toString());

        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        Cursor unread = cr.query(CB, new String[] { "thread_id" }, "read = 0", null, null);
        // Re-queries every 20 ms, up to 100 times, until one unread row is left; each old cursor
        // is closed before the next query.
        for (int i = 0; i < 100 && unread.getCount() != 1; i++) {
            unread.close();
            Thread.sleep(20);
            unread = cr.query(CB, new String[] { "thread_id" }, "read = 0", null, null);
        }
        unread.moveToFirst();
        assertEquals(1, unread.getCount());
        // The one unread row left belongs to thread 6, so the marking covered only thread 5.
        assertEquals(6, unread.getLong(0));
        unread.close();
    }
}
