/*
 * Checks how many pages the home's pager has in the default view mode and in folder mode. It also
 * checks that the folder-mode inbox page lists only messages from the inbox, not from sent.
 */
package com.lenovo.ideafriend.mms.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.mms.android.MmsConfig;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MmsMainActivityTest {

    /**
     * box picks the SMS provider folder the message goes into, such as "inbox" or "sent". The date
     * is the current time.
     */
    private static void add(ContentResolver cr, String box, String address, String body) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("body", body);
        v.put("date", System.currentTimeMillis());
        cr.insert(Uri.parse("content://sms/" + box), v);
    }

    /**
     * Unlike rows, this counts through the list adapter and treats a missing adapter as -1. It
     * sleeps on every pass, including after a match.
     */
    private static int countAfterQuery(Fragment page, int expected) throws InterruptedException {
        int count = -1;
        for (int i = 0; i < 100 && count != expected; i++) {
            ShadowLooper.idleMainLooper();
            ListAdapter adapter = ((BaseListFragment) page).getListAdapter();
            count = adapter == null ? -1 : adapter.getCount();
            Thread.sleep(20);
        }
        return count;
    }

    /** The home opens on its conversation pages; in folder mode its inbox page lists only received messages. */
    @Test
    public void opensOnConversationPagesAndInFolderModeOnTheInbox() throws Exception {
        DeviceHost.install();
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        add(cr, "inbox", "10086", "received");
        add(cr, "sent", "10010", "sent one");

        // Built without the alias intent, unlike startHome.
        MmsMainActivity activity = Robolectric.buildActivity(MmsMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        // The default view mode has 3 pages, and page 0 is a ConversationListFragment.
        assertEquals(3, pager.getAdapter().getCount());
        Fragment all = activity.getFragmentManager().findFragmentByTag(
                "android:switcher:" + pager.getId() + ":0");
        assertTrue(all instanceof ConversationListFragment);

        // commit() writes synchronously, so the next home is created in folder mode.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("pref_key_message_view_mode", MmsConfig.VIEW_MODE_FOLDER).commit();
        MmsMainActivity folders = Robolectric.buildActivity(MmsMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        pager = (ViewPager) folders.findViewById(R.id.view_pager);
        // Folder mode has 4 pages.
        assertEquals(4, pager.getAdapter().getCount());
        Fragment inbox = folders.getFragmentManager().findFragmentByTag(
                "android:switcher:" + pager.getId() + ":" + (16 | 0));
        assertTrue(inbox instanceof FolderViewListFragment);
        // The sent message is left out, so the inbox has 1 row.
        assertEquals(1, countAfterQuery(inbox, 1));
    }
}
