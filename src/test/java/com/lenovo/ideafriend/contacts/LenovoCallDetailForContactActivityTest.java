/*
 * Checks that the call-detail screen, given raw contact ids in its "RawContactID" extra, lists
 * only the calls tied to those ids. The calls are grouped by number, and only the first row of
 * each number shows the number header. Four incoming calls are inserted, and the one for raw
 * contact 9 must be left out, which leaves three rows. Rows are built through the adapter's
 * getView, so header visibility can be checked position by position.
 */
package com.lenovo.ideafriend.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import devicehost.DeviceHost;

@RunWith(RobolectricTestRunner.class)
public class LenovoCallDetailForContactActivityTest {

    /**
     * Each call is incoming and lasts 65 s. The raw_contact_id column ties it to a raw contact,
     * and the date sets its place in newest-first order.
     */
    private static void call(Application app, String number, long date, long rawContactId) {
        ContentValues v = new ContentValues();
        v.put(Calls.NUMBER, number);
        v.put(Calls.TYPE, Calls.INCOMING_TYPE);
        v.put(Calls.DATE, date);
        v.put(Calls.DURATION, 65);
        v.put("raw_contact_id", rawContactId);
        app.getContentResolver().insert(Calls.CONTENT_URI, v);
    }

    @Test
    public void listsTheContactsCallsWithAHeaderPerNumber() throws Exception {
        DeviceHost.install();
        Application app = RuntimeEnvironment.getApplication();
        // The calls at 1000, 2000 and 3000 belong to raw contacts 3 and 4, which are in the extra.
        // The call at 4000 belongs to 9, which is not.
        call(app, "5551", 1000, 3);
        call(app, "5552", 2000, 4);
        call(app, "5551", 3000, 3);
        call(app, "5559", 4000, 9);

        LenovoCallDetailForContactActivity activity = Robolectric.buildActivity(
                LenovoCallDetailForContactActivity.class,
                new Intent(app, LenovoCallDetailForContactActivity.class).putExtra("RawContactID", "[3, 4]"))
                .setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lenovo_call_detail_list_view);
        // The list fills after setup(). The loop idles the main looper every 10 ms for up to 200
        // passes, until the adapter reports any rows.
        for (int i = 0; i < 200 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Two calls from 5551 and one from 5552 give three rows; 5559 is excluded because raw
        // contact 9 was not requested.
        assertEquals(3, list.getAdapter().getCount());
        // sorted by number, newest first: 5551 (header), 5551, 5552 (header)
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        View third = list.getAdapter().getView(2, null, list);
        assertEquals("5551", ((TextView) first.findViewById(R.id.number_header_text)).getText().toString());
        // The second 5551 row repeats the number of the row above it, so its header view is GONE
        // instead of showing the number again.
        assertEquals(View.GONE, second.findViewById(R.id.number_header_text).getVisibility());
        assertEquals("5552", ((TextView) third.findViewById(R.id.number_header_text)).getText().toString());
    }
}
