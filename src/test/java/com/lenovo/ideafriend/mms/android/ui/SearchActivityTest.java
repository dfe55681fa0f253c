/*
 * Seeds three inbox messages through the SMS content provider, then opens SearchActivity with a
 * SearchManager.QUERY extra. It checks that only the matching messages are listed, and that a tap
 * opens ComposeMessageActivity with the query passed on as the highlight extra. The match ignores
 * case: "lunch" hits both "lunch at noon?" and "Lunch is ready", so two rows are expected.
 */
package com.lenovo.ideafriend.mms.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /** Only the messages holding the words are listed; a tap opens the message's thread. */
    @Test
    public void listsMatchingMessagesAndOpensTheirThread() {
        DeviceHost.install();
        for (String body : new String[] { "lunch at noon?", "meeting moved", "Lunch is ready" }) {
            ContentValues v = new ContentValues();
            // Only the meeting message gets the other address, so the two lunch messages share one
            // sender.
            v.put("address", body.startsWith("meeting") ? "10010" : "10086");
            v.put("body", body);
            v.put("date", System.currentTimeMillis());
            RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(Uri.parse("content://sms/inbox"), v);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        intent.putExtra(SearchManager.QUERY, "lunch");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // Idling the main looper runs the work queued during setup, so the list holds its results
        // before they are counted.
        ShadowLooper.idleMainLooper();

        ListView list = activity.getListView();
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComposeMessageActivity.class.getName(), opened.getComponent().getClassName());
        // The query itself is forwarded as the highlight extra, whichever of the two lunch
        // messages sits at row 0.
        assertEquals("lunch", opened.getStringExtra("highlight"));
    }
}
