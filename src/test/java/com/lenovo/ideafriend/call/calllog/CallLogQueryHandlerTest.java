package com.lenovo.ideafriend.call.calllog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallLogQueryHandlerTest {

    /** Minimal call log (callsjoindataview) until the device stand-ins land. */
    public static class CallLog extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            StringBuilder cols = new StringBuilder("_id INTEGER PRIMARY KEY");
            for (String c : CallLogQuery.PROJECTION_CALLS_JOIN_DATAVIEW) {
                if (!c.equals("_id")) cols.append(", ").append(c);
            }
            db.execSQL("CREATE TABLE calls (" + cols + ")");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return db.query("calls", projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            db.insert("calls", null, values);
            return uri;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("calls", values, selection, args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private final List<Cursor> mFetched = new ArrayList<Cursor>();

    private Cursor fetch(CallLogQueryHandler handler, int sim, int type) throws InterruptedException {
        mFetched.clear();
        handler.fetchCallsJionDataView(sim, type);
        for (int i = 0; i < 200 && mFetched.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return mFetched.get(0);
    }

    private static void call(CallLog log, String number, int type, long date, int simId) {
        ContentValues v = new ContentValues();
        v.put("number", number);
        v.put("type", type);
        v.put("date", date);
        v.put("simid", simId);
        log.insert(null, v);
    }

    @Test
    public void listsCallsOneRowPerNumberAndFiltersByTypeAndSim() throws Exception {
        CallLog log = Robolectric.setupContentProvider(CallLog.class, "call_log");
        call(log, "5551", 1, 3000, 1);
        call(log, "5551", 1, 1000, 1);
        call(log, "5552", 3, 2000, 2);
        call(log, "5553", 2, 4000, 1);
        CallLogQueryHandler handler = new CallLogQueryHandler(
                RuntimeEnvironment.getApplication().getContentResolver(), new CallLogQueryHandler.Listener() {
                    public void onVoicemailStatusFetched(Cursor statusCursor) {
                    }

                    public void onCallsFetched(Cursor cursor) {
                        mFetched.add(cursor);
                    }

                    public void onCallsDeleted() {
                    }
                });

        Cursor all = fetch(handler, 20001, 20011);
        assertEquals(3, all.getCount());
        all.moveToFirst();
        assertEquals("5553", all.getString(CallLogQuery.NUMBER));
        all.moveToNext();
        assertEquals("5551", all.getString(CallLogQuery.NUMBER));
        assertEquals(2, all.getInt(CallLogQuery.CALLS_COUNT));

        Cursor missed = fetch(handler, 20001, 20013);
        assertEquals(1, missed.getCount());
        missed.moveToFirst();
        assertEquals("5552", missed.getString(CallLogQuery.NUMBER));

        Cursor sim2 = fetch(handler, 2, 20011);
        assertEquals(1, sim2.getCount());
        all.close();
        missed.close();
        sim2.close();
    }
}
