/*
 * Hosts ConversationDetailFragment in a plain Activity and checks that its list follows the chosen
 * thread. It shows two messages for the first sender and one after switching with
 * updateConversataion. Deleting a thread that is not shown leaves the list as it is, and deleting
 * the shown one empties it. Every count is read through countAfterQuery, since the list does not
 * fill at once.
 */
package com.lenovo.ideafriend.mms.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.lenovo.ideafriend.mms.android.data.Conversation;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ConversationDetailFragmentTest {

    /**
     * Inserts an inbox message dated now and returns the id of the thread it was filed under; the
     * two messages from 10086 share one thread, as the count of 2 below relies on.
     */
    private static long receive(ContentResolver cr, String address, String body) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("body", body);
        v.put("date", System.currentTimeMillis());
        Uri uri = cr.insert(Uri.parse("content://sms/inbox"), v);
        return Conversation.getMessageThreadId(RuntimeEnvironment.getApplication(), uri);
    }

    /**
     * Polls the adapter up to 100 times, draining the main looper and sleeping 20 ms between
     * tries, until the count equals expected. It returns the last count read, so a timeout shows
     * up as a failed assertion in the caller. An interrupt ends the wait early.
     */
    private static int countAfterQuery(ConversationDetailFragment fragment, int expected) {
        int count = -1;
        for (int i = 0; i < 100 && count != expected; i++) {
            ShadowLooper.idleMainLooper();
            count = fragment.getListAdapter().getCount();
            if (count != expected) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        return count;
    }

    /** The pane lists the chosen thread's messages, follows a switch, and empties on its deletion. */
    @Test
    public void showsTheChosenThreadAndClearsWhenItIsDeleted() {
        DeviceHost.install();
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        long first = receive(cr, "10086", "one");
        receive(cr, "10086", "two");
        long second = receive(cr, "95588", "three");

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ConversationDetailFragment fragment = new ConversationDetailFragment();
        // The thread is set before the fragment is attached, so its first load already targets
        // that thread.
        fragment.setThreadId(first, 0);
        // commitNow attaches the fragment synchronously, so the fragment is in place before
        // polling starts.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertEquals(2, countAfterQuery(fragment, 2));
        assertEquals(first, fragment.getConversation().getThreadId());

        fragment.updateConversataion(second, 0);
        assertEquals(1, countAfterQuery(fragment, 1));

        fragment.onConversationDeleted(first);
        // Deleting the first thread, which is no longer shown, must leave the second thread's one
        // message in place.
        assertEquals(1, countAfterQuery(fragment, 1));
        fragment.onConversationDeleted(second);
        assertEquals(0, countAfterQuery(fragment, 0));
        // Once its own thread is deleted, the fragment holds no conversation at all.
        assertNull(fragment.getConversation());
    }
}
