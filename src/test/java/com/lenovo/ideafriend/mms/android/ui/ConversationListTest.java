/*
 * Seeds three read inbox messages from different senders with distinct dates, pins the
 * middle-dated thread with setVIPConversationToTop, and opens ConversationList. The rows must show
 * the pinned thread first and then the rest by date, newest first, as read from each row's
 * snippet. The second row's sender text must start with its number.
 */
package com.lenovo.ideafriend.mms.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.mms.android.data.Conversation;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ConversationListTest {

    /**
     * Inserts an already-read inbox message with the given date and returns its thread id, which
     * is the id pinning needs.
     */
    private static long receive(ContentResolver cr, String address, String body, long date) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("body", body);
        v.put("date", date);
        v.put("read", 1);
        Uri uri = cr.insert(Uri.parse("content://sms/inbox"), v);
        return Conversation.getMessageThreadId(RuntimeEnvironment.getApplication(), uri);
    }

    /** The threads are listed pinned first, then newest first, each with its number and snippet. */
    @Test
    public void listsThreadsPinnedFirstThenNewest() {
        DeviceHost.install();
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        receive(cr, "10086", "old one", 1000);
        receive(cr, "10010", "newest", 3000);
        // Dated 2000, between the other two, so only pinning can place it above the 3000 message.
        long pinned = receive(cr, "95588", "pinned", 2000);
        Conversation.setVIPConversationToTop(RuntimeEnvironment.getApplication(), pinned, true);

        ConversationList activity = Robolectric.buildActivity(ConversationList.class).setup().get();
        // Draining the main looper lets the thread query deliver its rows to the adapter.
        ShadowLooper.idleMainLooper();
        ListView list = activity.getListView();
        list.measure(0, 0);
        // Gives the list a concrete 480 by 800 size before its rows are built.
        list.layout(0, 0, 480, 800);

        assertEquals(3, list.getAdapter().getCount());
        String[] snippets = new String[3];
        for (int i = 0; i < 3; i++) {
            ConversationListItem item = (ConversationListItem) list.getAdapter().getView(i, null, list);
            snippets[i] = ((TextView) item.findViewById(R.id.snippet)).getText().toString();
            if (i == 1) {
                // startsWith allows more text after the number in the sender field.
                assertTrue(((TextView) item.findViewById(R.id.from)).getText().toString().startsWith("10010"));
            }
        }
        assertEquals("pinned", snippets[0]);
        assertEquals("newest", snippets[1]);
        assertEquals("old one", snippets[2]);
    }
}
