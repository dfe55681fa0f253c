/*
 * Robolectric tests under the xlarge-land qualifier, where the home shows its list beside a detail
 * fragment in R.id.second_fragment_container. They reuse MmsHomeConversationsTest's helpers to
 * insert SMS, start the home and wait for rows. Tapping a row must fill the right pane instead of
 * starting an activity. The action bar buttons, the pane's buttons and the context menu items then
 * act on whatever that pane shows.
 */
package com.lenovo.ideafriend.mms.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.mms.android.MmsConfig;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The messaging home on a tablet: the list on the left, the chosen thread or message on the right. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class MmsHomeTwoPaneTest {

    /** A tap on a thread of the all tab shows that thread in the right pane. */
    @Test
    public void aTappedThreadFillsTheRightPane() throws InterruptedException {
        DeviceHost.install();
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        MmsHomeConversationsTest.receive(cr, "10086", "balance", 1, 1000);
        MmsHomeConversationsTest.receive(cr, "10010", "offer", 1, 2000);

        MmsMainActivity home = MmsHomeConversationsTest.startHome();
        ConversationListFragment all =
                (ConversationListFragment) MmsHomeConversationsTest.page(home, 0);
        assertEquals(2, MmsHomeConversationsTest.rows(all, 2));
        ListView list = all.getListView();
        // Column 0 of the row cursor is read as the thread id, and the right pane's conversation
        // must match it.
        long threadId = ((Cursor) list.getItemAtPosition(1)).getLong(0);
        // Row 1 is the 10086 thread (date 1000); the call button's number below depends on this.
        shadowOf(list).performItemClick(1);
        ShadowLooper.idleMainLooper();

        ConversationDetailFragment detail = (ConversationDetailFragment)
                home.getFragmentManager().findFragmentById(R.id.second_fragment_container);
        assertEquals(threadId, detail.getConversation().getThreadId());
        // No started activity proves that the tap filled the pane instead of opening a screen.
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        // the action bar's call and add-contact buttons act on the thread in the right pane
        View call = ReflectionHelpers.getField(home, "mActionBarCallButton");
        View addContact = ReflectionHelpers.getField(home, "mActionBarAddToContactButton");
        assertEquals(View.VISIBLE, call.getVisibility());
        call.performClick();
        // The action bar call button dials the number of the thread shown in the pane.
        assertTrue(shadowOf(home).getNextStartedActivity().getDataString().endsWith("10086"));
        assertEquals(View.VISIBLE, addContact.getVisibility());
        addContact.performClick();
        Intent add = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, add.getAction());

        // deleting that thread (long-press menu) empties the right pane
        list.getItemAtPosition(1);
        ContextMenuBuilder menu = new ContextMenuBuilder(home);
        all.onCreateContextMenu(menu, list, null);
        // Item 0 is Delete; it is confirmed after an idle lets its dialog show.
        home.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, menu.findItem(0));
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only the 10010 thread remains after the delete.
        assertEquals(1, MmsHomeConversationsTest.rows(all, 1));
        // The pane clears asynchronously, so the test polls for up to about one second until the
        // conversation is null.
        for (int i = 0; i < 50 && detail.getConversation() != null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(null, detail.getConversation());
    }

    /** In folder mode a tapped inbox message shows on the right with reply, forward, call and delete. */
    @Test
    public void folderModeMessageDetailRepliesForwardsCallsAndDeletes() {
        DeviceHost.install();
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_key_message_view_mode", MmsConfig.VIEW_MODE_FOLDER).commit();
        MmsHomeConversationsTest.receive(cr, "+8613800138000", "see you at five", 0, 1000);

        MmsMainActivity home = MmsHomeConversationsTest.startHome();
        // In folder mode the inbox page has item id 16.
        FolderViewListFragment inbox =
                (FolderViewListFragment) MmsHomeConversationsTest.page(home, 16);
        assertEquals(1, MmsHomeConversationsTest.rows(inbox, 1));
        // Tapping the inbox message fills the right pane with FolderModeMessageDetailFragment.
        shadowOf(inbox.getListView()).performItemClick(0);
        ShadowLooper.idleMainLooper();
        FolderModeMessageDetailFragment detail = (FolderModeMessageDetailFragment)
                home.getFragmentManager().findFragmentById(R.id.second_fragment_container);
        TextView text = (TextView) detail.getView().findViewById(R.id.msg_text);
        assertEquals("see you at five", text.getText().toString());

        detail.getView().findViewById(R.id.reply_resent_button).performClick();
        Intent reply = shadowOf(home).getNextStartedActivity();
        assertEquals(ComposeMessageActivity.class.getName(), reply.getComponent().getClassName());
        // The reply intent's scheme-specific part is the sender's number exactly as it was stored.
        assertEquals("+8613800138000", reply.getData().getSchemeSpecificPart());

        detail.getView().findViewById(R.id.forward_button).performClick();
        Intent forward = shadowOf(home).getNextStartedActivity();
        // Forward must start ForwardMessageActivity, with the body in "sms_body".
        assertTrue(forward.getComponent().getClassName().endsWith("ForwardMessageActivity"));
        assertTrue(forward.getStringExtra("sms_body").contains("see you at five"));

        ContextMenuBuilder menu = new ContextMenuBuilder(home);
        text.createContextMenu(menu);
        // (11 << 4) + 3 is 176 + 3 = 179, the menu id performed here.
        menu.performIdentifierAction((11 << 4) + 3, 0); // call back, in the pane's id range
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // Call back must start ACTION_DIAL, with data ending in the sender's number.
        assertTrue(call.getData().toString().endsWith("13800138000"));

        detail.getView().findViewById(R.id.delete_button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Every SMS row is queried to prove the provider itself is empty, not just the list.
        Cursor left = cr.query(Uri.parse("content://sms"), null, null, null, null);
        assertEquals(0, left.getCount());
        left.close();
        // The inbox page must reload to 0 rows.
        assertEquals(0, MmsHomeConversationsTest.rows(inbox, 0));
    }
}
