/*
 * Robolectric tests that drive the messaging home through its tabs. Each test inserts rows into
 * the SMS, WAP push or cell broadcast providers, starts the home through its launcher alias, and
 * waits for the conversation pages to load before acting on them. The static helpers receive,
 * startHome, page and rows are also called by the two-pane tests, so changing them affects both
 * classes. List queries and deletes finish on other threads, so rows and deleteCheckedAndWait poll
 * the main looper with short sleeps rather than asserting once.
 */
package com.lenovo.ideafriend.mms.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.ideaUI.view.SearchView;
import com.lenovo.ideafriend.mms.android.MmsConfig;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MmsHomeConversationsTest {

    /**
     * Inserts one message into the SMS inbox. The tests pass read as 1 or 0 to control the unread
     * tab, and pass date so that the rows have a known relative order.
     */
    static void receive(ContentResolver cr, String address, String body, int read, long date) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("body", body);
        v.put("date", date);
        v.put("read", read);
        cr.insert(Uri.parse("content://sms/inbox"), v);
    }

    /** The home as the launcher alias opens it. */
    static MmsMainActivity startHome() {
        // The class name given is the launcher alias, so resolution goes through the package
        // manager the way a launcher tap does.
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                "com.lenovo.ideafriend.alias.MmsActivity");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0);
        // Fails at once if the alias no longer targets MmsMainActivity, instead of testing an
        // activity reached some other way.
        assertEquals(MmsMainActivity.class.getName(), info.activityInfo.targetActivity);
        // setup() runs create, start, resume and visible. The idle afterwards runs posted work,
        // such as the pager creating its pages.
        MmsMainActivity home = Robolectric.buildActivity(MmsMainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return home;
    }

    /**
     * Finds a pager page by the tag FragmentPagerAdapter gives it: "android:switcher:" plus the
     * pager id plus the item id. In these tests, item 0 is the all tab, item 1 is the unread tab,
     * and in folder mode item 16 is the inbox.
     */
    static Fragment page(MmsMainActivity home, long itemId) {
        return home.getFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.view_pager + ":" + itemId);
    }

    /** The page's row count once it reaches the expected one (queries and deletes run on threads). */
    static int rows(Fragment page, int expected) {
        // Starting at -1 means the loop runs at least once, even when expected is 0.
        int count = -1;
        // The loop makes at most 100 passes with 20 ms sleeps, about two seconds. It returns the
        // last count seen, so a caller's assertEquals reports the real count on timeout.
        for (int i = 0; i < 100 && count != expected; i++) {
            ShadowLooper.idleMainLooper();
            count = ((BaseListFragment) page).getListView().getCount();
            if (count != expected) {
                try {
                    // The sleep gives the background query thread time to deliver before the next
                    // idle.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // An interrupt stops the wait and returns whatever count was last read.
                    break;
                }
            }
        }
        return count;
    }

    /**
     * Deletes the checked threads of the page's list in multi-select mode: its Delete, confirmed,
     * then waits for the delete to end.
     */
    private static void deleteCheckedAndWait(ConversationListFragment page, ListView list)
            throws InterruptedException {
        // AbsListView keeps the multi-select action mode in its private mChoiceActionMode field,
        // and that mode's menu holds the Delete item.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(R.id.delete, 0);
        // Idling lets the Delete item show its confirmation dialog before it is fetched.
        ShadowLooper.idleMainLooper();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click starts the delete thread, where Robolectric's synchronous AsyncQueryHandler
        // also completes it (progress message, dismissing the progress dialog). The main looper
        // waits until that is done, so the two threads never handle the dialog at once.
        for (int i = 0; i < 20 && confirm.isShowing(); i++) {
            // Runs one main-looper task per pass, for at most 20 passes, until the confirmation
            // dialog is gone.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The query handler's mDialogFragment is non-null while the delete's progress dialog is
        // up. Polling until it clears, for up to about two seconds, means the delete has ended.
        Object handler = ReflectionHelpers.getField(page, "mQueryHandler");
        for (int i = 0; i < 100 && ReflectionHelpers.getField(handler, "mDialogFragment") != null; i++) {
            Thread.sleep(20);
        }
    }

    /**
     * The all and unread tabs list the stand-in's threads; checking two threads in the
     * multi-select mode puts the home in edit mode, and deleting them leaves the third.
     */
    @Test
    public void tabsListTheThreadsAndMultiSelectDeletesTheChecked() throws Exception {
        // DeviceHost.install runs before the content resolver is used; every test in these classes
        // keeps this order.
        DeviceHost.install();
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // Three threads are created and only 10010 is unread, so the unread tab should show
        // exactly 1 row.
        receive(cr, "10086", "balance", 1, 1000);
        receive(cr, "10010", "new offer", 0, 3000);
        receive(cr, "95588", "code 1234", 1, 2000);

        MmsMainActivity home = startHome();
        ConversationListFragment all = (ConversationListFragment) page(home, 0);
        assertEquals(3, rows(all, 3));
        assertEquals(1, rows(page(home, 1), 1));

        // The home's new-message button must start ComposeMessageActivity.
        View newMessage = ReflectionHelpers.getField(home, "mNewMsgButton");
        newMessage.performClick();
        assertEquals(ComposeMessageActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // back leaves the multi-select mode
        ListView list = all.getListView();
        // COMMAND_ACTION_MODE_DELETE enters multi-select mode. Checking a row puts the home in
        // edit mode, and Back must take it out again.
        all.startCommmand(ConversationListFragment.COMMAND_ACTION_MODE_DELETE);
        list.setItemChecked(0, true);
        assertTrue((Boolean) ReflectionHelpers.getField(home, "mIsEditMode"));
        home.onBackPressed();
        assertTrue(!(Boolean) ReflectionHelpers.getField(home, "mIsEditMode"));
        // Idling lets the ended action mode settle before a second one starts.
        ShadowLooper.idleMainLooper();

        // Rows 1 and 2 are checked, so mCkeckedCount must read 2 and row 0 is the one kept.
        all.startCommmand(ConversationListFragment.COMMAND_ACTION_MODE_DELETE);
        list.setItemChecked(1, true);
        list.setItemChecked(2, true);
        assertTrue((Boolean) ReflectionHelpers.getField(home, "mIsEditMode"));
        assertEquals(2, (int) (Integer) ReflectionHelpers.getField(home, "mCkeckedCount"));

        deleteCheckedAndWait(all, list);
        // The kept row 0 must be the 10010 thread ("new offer", date 3000), so the list shows the
        // newest date first.
        assertEquals(1, rows(all, 1));
        Cursor left = (Cursor) list.getItemAtPosition(0);
        assertEquals("new offer", left.getString(left.getColumnIndex("snippet")));
        // Finishing the delete must also end edit mode.
        assertTrue(!(Boolean) ReflectionHelpers.getField(home, "mIsEditMode"));
    }

    /** Checking every row of the unread tab and deleting deletes those threads only; the read one stays. */
    @Test
    public void deletingEveryUnreadThreadKeepsTheReadOnes() throws Exception {
        DeviceHost.install();
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // One read thread and one unread thread; the unread tab shows only the 10010 thread.
        receive(cr, "10086", "balance", 1, 1000);
        receive(cr, "10010", "new offer", 0, 2000);

        MmsMainActivity home = startHome();
        ConversationListFragment unread = (ConversationListFragment) page(home, 1);
        assertEquals(1, rows(unread, 1));
        ListView list = unread.getListView();
        unread.startCommmand(ConversationListFragment.COMMAND_ACTION_MODE_DELETE);
        list.setItemChecked(0, true);
        // Deleting from the unread tab must remove only the thread checked there.
        deleteCheckedAndWait(unread, list);

        // The all tab must still list the read 10086 thread and nothing else.
        ConversationListFragment all = (ConversationListFragment) page(home, 0);
        assertEquals(1, rows(all, 1));
        Cursor left = (Cursor) all.getListView().getItemAtPosition(0);
        assertEquals("balance", left.getString(left.getColumnIndex("snippet")));
    }

    /** Search is the folder mode's: its bar sends the typed words to the search screen. */
    @Test
    public void folderModeSearchOpensTheSearchScreen() {
        DeviceHost.install();
        MmsMainActivity conversations = startHome();
        // In the default view mode the options menu hides search.
        assertTrue(!shadowOf(conversations).getOptionsMenu().findItem(R.id.search).isVisible());

        // commit() writes the preference synchronously, so the second home reads folder mode when
        // it is created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_key_message_view_mode", MmsConfig.VIEW_MODE_FOLDER).commit();
        MmsMainActivity home = startHome();
        assertTrue(shadowOf(home).getOptionsMenu().findItem(R.id.search).isVisible());
        // Clicking search puts a SearchView into the action bar's custom view.
        shadowOf(home).clickMenuItem(R.id.search);
        SearchView search = (SearchView) home.getActionBar().getCustomView()
                .findViewById(R.id.search_view);
        // Passing true for submit fires the query, which must start SearchActivity with "lunch" in
        // SearchManager.QUERY.
        search.setQuery("lunch", true);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("lunch", opened.getStringExtra(SearchManager.QUERY));
    }

    /** A thread's long-press menu acts once: delete asks once, call dials once. */
    @Test
    public void longPressMenuActsOnce() {
        DeviceHost.install();
        receive(RuntimeEnvironment.getApplication().getContentResolver(), "10086", "hi", 1, 1000);
        MmsMainActivity home = startHome();
        ConversationListFragment all = (ConversationListFragment) page(home, 0);
        assertEquals(1, rows(all, 1));
        ListView list = all.getListView();
        list.getItemAtPosition(0);
        // The context menu is built directly on the fragment, with null menu info, and then
        // dispatched through the activity as a long-press would be.
        ContextMenuBuilder menu = new ContextMenuBuilder(home);
        all.onCreateContextMenu(menu, list, null);
        // Comparing the dialog counts before and after proves that Delete shows exactly one
        // dialog.
        int shown = ShadowAlertDialog.getShownDialogs().size();
        home.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, menu.findItem(0)); // delete, page 0
        ShadowLooper.idleMainLooper();
        assertEquals(shown + 1, ShadowAlertDialog.getShownDialogs().size());

        home.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, menu.findItem(4)); // call, page 0
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
        // The second call returns null only if Call started a single activity.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    /** "Add to blacklist" on a thread puts its number on the spam blocker's blacklist: its messages are blocked. */
    @Test
    public void addToBlacklistBlocksTheNumbersMessages() {
        DeviceHost.install();
        receive(RuntimeEnvironment.getApplication().getContentResolver(), "10086", "hi", 1, 1000);
        MmsMainActivity home = startHome();
        ConversationListFragment all = (ConversationListFragment) page(home, 0);
        assertEquals(1, rows(all, 1));
        ListView list = all.getListView();
        ContextMenuBuilder menu = new ContextMenuBuilder(home);
        all.onCreateContextMenu(menu, list, null);
        // Item 8 on page 0 is "add to blacklist"; it asks for confirmation first.
        home.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, menu.findItem(8)); // add, page 0
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Add this number to the blacklist? Its messages will be blocked.",
                shadowOf(confirm).getMessage().toString()); // as stored below
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming shows the success toast.
        assertEquals(home.getString(R.string.add_blacklis_successful), ShadowToast.getTextOfLatestToast());

        // A rebuilt menu must now offer "remove from blacklist" as item 9, which shows the number
        // is stored.
        menu = new ContextMenuBuilder(home);
        all.onCreateContextMenu(menu, list, null);
        assertEquals(home.getString(R.string.menu_remove_from_blacklist),
                menu.findItem(9).getTitle().toString()); // remove, page 0
        // the spam blocker now stops a message from the number ("hi" from 10086)
        shadowOf(home.getApplication()).clearStartedServices();
        // Started services are cleared first, so the next started service can only come from this
        // broadcast. The broadcast carries one 3gpp PDU, turned from hex into bytes by BigInteger,
        // under the spam-blocker action.
        home.sendOrderedBroadcast(new Intent("com.lenovo.ideafriend.intent.action.SPAMBLOCKER_SMS_RECEIVED")
                .putExtra("pdus", new Object[] {new java.math.BigInteger(
                        "07911326040000F00405810180F600002080629173140802E834", 16).toByteArray()})
                .putExtra("format", "3gpp"), null);
        ShadowLooper.idleMainLooper();
        // A blocked message must start a service with the action "action_sms_block".
        assertEquals("action_sms_block", shadowOf(home.getApplication()).getNextStartedService().getAction());
    }

    /** A WAP push thread and a cell broadcast thread open their own screens, which list their messages. */
    @Test
    public void pushedAndBroadcastThreadsOpenTheirScreens() throws Exception {
        DeviceHost.install();
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // A WAP push SI row with a URL, dated 2000.
        ContentValues v = new ContentValues();
        v.put("address", "10086");
        v.put("text", "wap news");
        v.put("url", "http://wap.example.com/news");
        v.put("date", 2000L);
        cr.insert(Uri.parse("content://wappush/si"), v);
        // A cell broadcast on channel 50, dated 1000.
        v = new ContentValues();
        v.put("channel_id", 50);
        v.put("body", "storm warning");
        v.put("date", 1000L);
        cr.insert(Uri.parse("content://cb/messages"), v);

        MmsMainActivity home = startHome();
        ListView list = ((ConversationListFragment) page(home, 0)).getListView();
        // The push and the broadcast each form one thread, so the list has two rows.
        assertEquals(2, rows(page(home, 0), 2));
        // Row 0 must be the push thread (date 2000) and row 1 the broadcast thread (date 1000), as
        // the class checks below require.
        list.performItemClick(null, 0, 0);
        Intent push = shadowOf(home).getNextStartedActivity();
        assertEquals(WPMessageActivity.class.getName(), push.getComponent().getClassName());
        // Each screen is built from the intent the home started, so the intent's extras are what
        // it loads.
        WPMessageActivity pushes = Robolectric.buildActivity(WPMessageActivity.class, push).setup().get();
        list.performItemClick(null, 1, 0);
        Intent broadcast = shadowOf(home).getNextStartedActivity();
        assertEquals(CBMessageListActivity.class.getName(), broadcast.getComponent().getClassName());
        CBMessageListActivity broadcasts =
                Robolectric.buildActivity(CBMessageListActivity.class, broadcast).setup().get();
        // Both screens query asynchronously, so the test polls until both lists are non-empty or
        // 100 passes have run.
        for (int i = 0; i < 100 && (pushes.getListView().getCount() == 0
                || broadcasts.getListView().getCount() == 0); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(1, pushes.getListView().getCount());
        assertEquals(1, broadcasts.getListView().getCount());
    }
}
