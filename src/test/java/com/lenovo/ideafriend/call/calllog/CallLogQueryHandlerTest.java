/*
 * Checks the call log query handler's grouped fetch against four calls on two SIM ids. The
 * listener adds each delivered cursor to mFetched. fetch() clears that list, starts the query,
 * then polls the main looper until a cursor arrives, so fetches must run one at a time.
 */
package com.lenovo.ideafriend.call.calllog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog.Calls;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import devicehost.DeviceHost;

@RunWith(RobolectricTestRunner.class)
public class CallLogQueryHandlerTest {

    private final List<Cursor> mFetched = new ArrayList<Cursor>();

    private Cursor fetch(CallLogQueryHandler handler, int sim, int type) throws InterruptedException {
        mFetched.clear();
        handler.fetchCallsJionDataView(sim, type);
        for (int i = 0; i < 200 && mFetched.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If no cursor arrives within about two seconds, mFetched is empty and get(0) throws
        // IndexOutOfBoundsException, which fails the test.
        return mFetched.get(0);
    }

    private static void call(String number, int type, long date, int simId) {
        ContentValues v = new ContentValues();
        v.put(Calls.NUMBER, number);
        v.put(Calls.TYPE, type);
        v.put(Calls.DATE, date);
        v.put("simid", simId);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Calls.CONTENT_URI, v);
    }

    @Test
    public void listsCallsOneRowPerNumberAndFiltersByTypeAndSim() throws Exception {
        DeviceHost.install();
        call("5551", Calls.INCOMING_TYPE, 3000, 1);
        call("5551", Calls.INCOMING_TYPE, 1000, 1);
        call("5552", Calls.MISSED_TYPE, 2000, 2);
        call("5553", Calls.OUTGOING_TYPE, 4000, 1);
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

        // With these argument values the handler is expected to return one row per number, newest
        // first. 5553 comes first at 4000, then 5551 at 3000 with a CALLS_COUNT of 2, and 5552
        // last of the three.
        Cursor all = fetch(handler, 20001, 20011);
        assertEquals(3, all.getCount());
        all.moveToFirst();
        assertEquals("5553", all.getString(CallLogQuery.NUMBER));
        all.moveToNext();
        assertEquals("5551", all.getString(CallLogQuery.NUMBER));
        assertEquals(2, all.getInt(CallLogQuery.CALLS_COUNT));

        // With the other type value the assertions expect only 5552's row, the one missed call.
        Cursor missed = fetch(handler, 20001, 20013);
        assertEquals(1, missed.getCount());
        missed.moveToFirst();
        assertEquals("5552", missed.getString(CallLogQuery.NUMBER));

        // Passing SIM id 2 with the first type value is expected to leave only 5552's row, the one
        // call whose simid is 2.
        Cursor sim2 = fetch(handler, 2, 20011);
        assertEquals(1, sim2.getCount());
        all.close();
        missed.close();
        sim2.close();
    }
}
