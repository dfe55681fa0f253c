package com.lenovo.ideafriend.mms.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.mms.android.TestTelephonyProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ConversationListTest {

    private static void addThread(ContentResolver cr, long id, String address, String snippet,
            long date, int read, int settotop) {
        ContentValues a = new ContentValues();
        a.put("_id", id);
        a.put("address", address);
        cr.insert(Uri.parse("content://mms-sms/canonical-addresses"), a);
        ContentValues t = new ContentValues();
        t.put("_id", id);
        t.put("recipient_ids", String.valueOf(id));
        t.put("snippet", snippet);
        t.put("date", date);
        t.put("message_count", 1);
        t.put("read", read);
        t.put("readcount", read);
        t.put("settotop", settotop);
        cr.insert(Uri.parse("content://mms-sms/conversations"), t);
    }

    /** The threads are listed pinned first, then newest first, each with its number and snippet. */
    @Test
    public void listsThreadsPinnedFirstThenNewest() {
        TestTelephonyProvider.install();
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        addThread(cr, 1, "10086", "old one", 1000, 1, 0);
        addThread(cr, 2, "10010", "newest", 3000, 0, 0);
        addThread(cr, 3, "95588", "pinned", 2000, 1, 1);

        ConversationList activity = Robolectric.buildActivity(ConversationList.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = activity.getListView();
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);

        assertEquals(3, list.getAdapter().getCount());
        String[] snippets = new String[3];
        for (int i = 0; i < 3; i++) {
            ConversationListItem item = (ConversationListItem) list.getAdapter().getView(i, null, list);
            snippets[i] = ((TextView) item.findViewById(R.id.snippet)).getText().toString();
            if (i == 1) {
                assertTrue(((TextView) item.findViewById(R.id.from)).getText().toString().startsWith("10010"));
            }
        }
        assertEquals("pinned", snippets[0]);
        assertEquals("newest", snippets[1]);
        assertEquals("old one", snippets[2]);
    }
}
