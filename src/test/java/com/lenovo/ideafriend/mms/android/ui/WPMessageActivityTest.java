package com.lenovo.ideafriend.mms.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WPMessageActivityTest {

    /** The device's WAP push store (content://wappush), one SQLite table. */
    public static class WapPushProvider extends ContentProvider {
        private SQLiteDatabase mDb;

        @Override
        public boolean onCreate() {
            mDb = SQLiteDatabase.create(null);
            mDb.execSQL("CREATE TABLE wappush (_id INTEGER PRIMARY KEY, thread_id INTEGER,"
                    + " address TEXT, text TEXT, url TEXT, date INTEGER, type INTEGER,"
                    + " locked INTEGER DEFAULT 0, read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String order) {
            return mDb.query("wappush", p, s, a, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(mDb.insert("wappush", null, values)));
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return mDb.update("wappush", values, s, a);
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return mDb.delete("wappush", s, a);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private static void add(WapPushProvider wp, long threadId, String text, String url, long date) {
        ContentValues v = new ContentValues();
        v.put("thread_id", threadId);
        v.put("address", "10086");
        v.put("text", text);
        v.put("url", url);
        v.put("date", date);
        wp.insert(Uri.parse("content://wappush"), v);
    }

    /** The thread's pushes are listed oldest first; a tap on one asks whether to open its link. */
    @Test
    public void listsTheThreadsPushesAndOffersTheLink() throws Exception {
        WapPushProvider wp = Robolectric.setupContentProvider(WapPushProvider.class, "wappush");
        add(wp, 3, "news", "http://wap.example.com/news", 2000);
        add(wp, 3, null, "http://wap.example.com/sl", 1000);
        add(wp, 4, "other", "http://wap.example.com/other", 1500);

        WPMessageActivity activity = Robolectric.buildActivity(WPMessageActivity.class,
                WPMessageActivity.createIntent(RuntimeEnvironment.getApplication(), 3)).setup().get();
        ListView list = activity.getListView();
        int count = 0;
        for (int i = 0; i < 100 && count != 2; i++) {
            ShadowLooper.idleMainLooper();
            count = list.getAdapter().getCount();
            Thread.sleep(20);
        }
        assertEquals(2, count);
        WPMessageListItem first = (WPMessageListItem) list.getAdapter().getView(0, null, list);
        assertEquals("http://wap.example.com/sl", first.getMessageItem().mBody);

        list.performItemClick(first, 0, 0);
        Intent prompt = shadowOf(activity).getNextStartedActivity();
        assertEquals(SiWapPushPromptActivity.class.getName(), prompt.getComponent().getClassName());
        assertEquals("http://wap.example.com/sl", prompt.getStringExtra(SiWapPushPromptActivity.EXTRA_URL));
    }
}
