package com.lenovo.ideafriend.mms.android.ui;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CBMessageListActivityTest {

    /** The device's cell broadcast store (content://cb/messages), one SQLite table. */
    public static class CbProvider extends ContentProvider {
        private SQLiteDatabase mDb;

        @Override
        public boolean onCreate() {
            mDb = SQLiteDatabase.create(null);
            mDb.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY, thread_id INTEGER,"
                    + " body TEXT, date INTEGER, channel_id INTEGER, read INTEGER DEFAULT 0,"
                    + " seen INTEGER DEFAULT 0)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String order) {
            return mDb.query("messages", p, s, a, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(mDb.insert("messages", null, values)));
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return mDb.update("messages", values, s, a);
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return mDb.delete("messages", s, a);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private static void add(CbProvider cb, long threadId, String body, long date) {
        ContentValues v = new ContentValues();
        v.put("thread_id", threadId);
        v.put("body", body);
        v.put("date", date);
        v.put("channel_id", 50);
        cb.insert(Uri.parse("content://cb/messages"), v);
    }

    /** Only the thread's broadcasts are listed, oldest first, and opening marks just them read. */
    @Test
    public void listsTheThreadsBroadcastsAndMarksThemRead() throws Exception {
        CbProvider cb = Robolectric.setupContentProvider(CbProvider.class, "cb");
        add(cb, 5, "second", 2000);
        add(cb, 5, "first", 1000);
        add(cb, 6, "other thread", 1500);

        CBMessageListActivity activity = Robolectric.buildActivity(CBMessageListActivity.class,
                CBMessageListActivity.createIntent(RuntimeEnvironment.getApplication(), 5)).setup().get();
        int count = 0;
        for (int i = 0; i < 100 && count != 2; i++) {
            ShadowLooper.idleMainLooper();
            count = activity.getListAdapter().getCount();
            Thread.sleep(20);
        }
        assertEquals(2, count);
        TextView body = (TextView) activity.getListAdapter().getView(0, null, activity.getListView())
                .findViewById(android.R.id.text1);
        assertEquals("first", body.getText().toString());

        Cursor unread = cb.query(null, new String[] { "thread_id" }, "read = 0", null, null);
        for (int i = 0; i < 100 && unread.getCount() != 1; i++) {
            unread.close();
            Thread.sleep(20);
            unread = cb.query(null, new String[] { "thread_id" }, "read = 0", null, null);
        }
        unread.moveToFirst();
        assertEquals(1, unread.getCount());
        assertEquals(6, unread.getLong(0));
        unread.close();
    }
}
