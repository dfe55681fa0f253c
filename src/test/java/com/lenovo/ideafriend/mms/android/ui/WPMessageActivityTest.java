/*
 * Seeds three WAP push rows through the wappush provider: two in thread 3 and one in thread 4. It
 * opens WPMessageActivity for thread 3 and waits for the list to load. It then checks that only
 * thread 3's two pushes appear, older first, and that tapping one starts SiWapPushPromptActivity
 * with that push's URL.
 */
package com.lenovo.ideafriend.mms.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
public class WPMessageActivityTest {

    /**
     * The text may be null, as for the second push below, which leaves only the URL.
     */
    private static void add(long threadId, String text, String url, long date) {
        ContentValues v = new ContentValues();
        v.put("thread_id", threadId);
        v.put("address", "10086");
        v.put("text", text);
        v.put("url", url);
        v.put("date", date);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://wappush"), v);
    }

    /** The thread's pushes are listed oldest first; a tap on one asks whether to open its link. */
    @Test
    public void listsTheThreadsPushesAndOffersTheLink() throws Exception {
        DeviceHost.install();
        add(3, "news", "http://wap.example.com/news", 2000);
        // Null text with the earlier date, so this push must come first and show its URL as the
        // body.
        add(3, null, "http://wap.example.com/sl", 1000);
        add(4, "other", "http://wap.example.com/other", 1500);

        WPMessageActivity activity = Robolectric.buildActivity(WPMessageActivity.class,
                WPMessageActivity.createIntent(RuntimeEnvironment.getApplication(), 3)).setup().get();
        ListView list = activity.getListView();
        int count = 0;
        // The list fills asynchronously. The loop alternates idling the main looper with 20 ms
        // sleeps, for up to 100 rounds, until two rows appear.
        for (int i = 0; i < 100 && count != 2; i++) {
            ShadowLooper.idleMainLooper();
            count = list.getAdapter().getCount();
            Thread.sleep(20);
        }
        assertEquals(2, count);
        WPMessageListItem first = (WPMessageListItem) list.getAdapter().getView(0, null, list);
        // Row 0 is the push dated 1000, which shows the order is oldest first. Its body falls back
        // to the URL because its text is null.
        assertEquals("http://wap.example.com/sl", first.getMessageItem().mBody);

        // The click goes through ListView.performItemClick with the real row view, so the
        // activity's listener receives that item.
        list.performItemClick(first, 0, 0);
        Intent prompt = shadowOf(activity).getNextStartedActivity();
        assertEquals(SiWapPushPromptActivity.class.getName(), prompt.getComponent().getClassName());
        assertEquals("http://wap.example.com/sl", prompt.getStringExtra(SiWapPushPromptActivity.EXTRA_URL));
    }
}
