/*
 * Exercises the spam blocker screens against SpamBlockerProvider under Robolectric. The tests
 * cover the SMS and call block history, restoring and deleting a blocked message, adding list
 * entries by typing a number or picking a contact, editing an entry's block type, and the
 * white-list page after recreation. Each test seeds rows through the content resolver or
 * SpamBlockerSuperHelper, builds an activity and idles the main looper so loads can deliver. It
 * then reads the outcome back from the views or by querying the provider. setUp empties all four
 * tables and makes AsyncTasks run inline; collectLists and table are the shared helpers.
 */
package com.lenovo.ideafriend.spamblocker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.list.ContactListMultiChoiceActivityTest;
import com.lenovo.ideafriend.contacts.list.ContactsTabTest;
import com.lenovo.ideafriend.spamblocker.SpamBlockerSuperHelper;
import com.lenovo.ideafriend.spamblocker.data.BlackWhiteData;
import com.lenovo.ideafriend.spamblocker.provider.SpamBlockerProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelephony;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import devicehost.DeviceHost;

@RunWith(RobolectricTestRunner.class)
public class SpamBlockerScreensTest {
    /**
     * The application's resolver, fetched again in each setUp; every provider read and write in
     * these tests goes through it.
     */
    private ContentResolver cr;

    @Before
    public void setUp() {
        DeviceHost.install();
        cr = RuntimeEnvironment.getApplication().getContentResolver();
        // the provider's database outlives a test
        for (String table : new String[] {"blacklist", "whitelist", "call_block_history", "sms_block_history"}) {
            // A null selection deletes every row, so each test starts with an empty black list,
            // white list and both history tables.
            cr.delete(table(table), null, null);
        }
        // Runnable::run executes each AsyncTask's background work synchronously on the calling
        // thread. Loads started by the screens therefore complete during setup or a looper idle,
        // not on a pool thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void historyShowsTheBlockedSmsAndCalls() {
        ContentValues sms = new ContentValues();
        sms.put("number", "10659000");
        sms.put("body", "win a prize");
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.JUNE, 20, 12, 0, 0);
        // The clock is set to a later day in the same year than the receive time below, so the
        // history row's date is formatted as month/day without the year.
        SystemClock.setCurrentTimeMillis(c.getTimeInMillis());
        c.set(2026, Calendar.JUNE, 3, 9, 30, 0);
        sms.put("date_received", c.getTimeInMillis()); // earlier this year: shown without the year
        cr.insert(table("sms_block_history"), sms);
        // Two call rows share one block time, so the call history list should count 2.
        for (String number : new String[] {"13900139000", "13900139001"}) {
            ContentValues call = new ContentValues();
            call.put("number", number);
            call.put("block_date", c.getTimeInMillis());
            cr.insert(table("call_block_history"), call);
        }

        // a phone always has a default SMS app: here the app itself
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() runs the lifecycle, and the extra idle lets queued list loads post their results
        // before the views are read.
        SpamBlockerMainActivity activity = Robolectric.buildActivity(SpamBlockerMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        List<ListView> lists = new ArrayList<ListView>();
        collectLists(activity.getWindow().getDecorView(), lists);
        // collectLists walks the decor view depth first, so the SMS history list comes before the
        // call history list. Index 0 holding 1 row and index 1 holding 2 rows depends on that
        // layout order.
        assertEquals(2, lists.size());
        assertEquals(1, lists.get(0).getAdapter().getCount());
        assertEquals(2, lists.get(1).getAdapter().getCount());
        // The expected text is month/day in the US order that the en-rUS qualifier selects, read
        // from the first row's date view.
        assertEquals("6/3", ((TextView) lists.get(0).getChildAt(0).findViewById(R.id.date)).getText().toString());
    }

    @Test
    public void selectedSmsIsHandedBackToMessagingOrDeleted() throws Exception {
        ContentValues sms = new ContentValues();
        sms.put("number", "10659000");
        sms.put("body", "win a prize");
        sms.put("date_received", System.currentTimeMillis());
        // The URI returned by insert ends in the new row's id, which is the key that restore and
        // delete take.
        int id = Integer.parseInt(cr.insert(table("sms_block_history"), sms).getLastPathSegment());
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(RuntimeEnvironment.getApplication().getPackageName());
        SpamBlockerMainActivity activity = Robolectric.buildActivity(SpamBlockerMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        SmsBlockerListFragment fragment = null;
        // The fragment is located by type among the activity's framework fragments; if several
        // matched, the last one would be kept.
        for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof SmsBlockerListFragment) {
                fragment = (SmsBlockerListFragment) f;
            }
        }
        // A one-id set, matching what a single selected row gives the action mode.
        HashSet<Integer> selected = new HashSet<Integer>(Arrays.asList(id));

        // the action mode's restore and delete items
        fragment.confirmRestoreThread(selected);
        confirm();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The restore request is the newest broadcast sent. It must be addressed explicitly to the
        // messaging package and carry the row id first in its "IDs" int array.
        Intent restore = sent.get(sent.size() - 1);
        assertEquals("com.android.messaging.intent.action.RESTORE_SPAMDATA", restore.getAction());
        assertEquals("com.android.messaging", restore.getComponent().getPackageName());
        assertEquals(id, restore.getIntArrayExtra("IDs")[0]);

        fragment.confirmDeleteThread(selected);
        confirm();
        // Deletion may complete off the main thread, so the table is polled for up to 5 s until no
        // rows remain.
        long end = System.currentTimeMillis() + 5000;
        int left;
        do {
            Cursor c = cr.query(table("sms_block_history"), null, null, null, null);
            left = c.getCount();
            c.close();
        } while (left > 0 && System.currentTimeMillis() < end);
        assertEquals(0, left);
    }

    private static void confirm() {
        // getLatestAlertDialog returns the most recently shown dialog, so each confirm must come
        // right after the call that opens its dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void numberTypedInForCallsOnlyIsListedInTheBlacklist() {
        // block_mode selects the black list. The number is then saved with the SMS box unchecked,
        // so only calls are blocked.
        EditBlackWhiteActivity edit = Robolectric.buildActivity(EditBlackWhiteActivity.class,
                new Intent().putExtra("block_mode", BlackWhiteManageActivity.BLACK_LIST_MODE)).setup().get();
        // the app's permissions are granted (target 22): the screen stays open for the entry
        assertFalse(edit.isFinishing());
        ((EditText) edit.findViewById(R.id.edit_name)).setText("Ad Line");
        ((EditText) edit.findViewById(R.id.edit_number)).setText("4008001234");
        ((CheckBox) edit.findViewById(R.id.checkBox_block_sms)).setChecked(false);
        // Saving through the action bar item both writes the row and finishes the screen.
        shadowOf(edit).clickMenuItem(R.id.action_save);
        ShadowLooper.idleMainLooper();
        assertTrue(edit.isFinishing());

        Cursor c = cr.query(table("blacklist"), new String[] {"number", "block_type"}, null, null, null);
        try {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("4008001234", c.getString(0));
            // With only calls blocked, the stored block_type is 1. An entry stored with 2 opens
            // with calls checked, and unchecking calls on it stores 0, as a later test shows.
            assertEquals(1, c.getInt(1));
        } finally {
            c.close();
        }

        // A freshly built manage screen reads the provider: the black-list page shows the one
        // entry and the white-list page shows none.
        BlackWhiteManageActivity manage = Robolectric.buildActivity(BlackWhiteManageActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        List<ListView> lists = new ArrayList<ListView>();
        collectLists(manage.getWindow().getDecorView(), lists);
        assertEquals(1, lists.get(0).getAdapter().getCount());
        assertEquals(0, lists.get(1).getAdapter().getCount());
    }

    @Test
    public void contactPickedFromTheWhitelistsAddButtonJoinsTheWhitelist() throws Exception {
        ContactsTabTest.addContact("Dad", "13500135000");
        BlackWhiteManageActivity manage = Robolectric.buildActivity(BlackWhiteManageActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((ViewPager) manage.findViewById(R.id.pager)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        List<BlackWhiteListFragment> lists = new ArrayList<BlackWhiteListFragment>();
        for (android.app.Fragment f : manage.getFragmentManager().getFragments()) {
            if (f instanceof BlackWhiteListFragment) {
                lists.add((BlackWhiteListFragment) f);
            }
        }
        // lists.get(1) is the second BlackWhiteListFragment in the fragment manager's order. Its
        // add button opens a chooser dialog, and item 1 of that dialog starts the activity that
        // the next line completes.
        lists.get(1).getView().findViewById(R.id.fab_add_black_white).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The started intent is completed by choosing row 0, the only contact added, and the pick
        // is handed back to the manage screen.
        ContactListMultiChoiceActivityTest.pick(manage, shadowOf(manage).getNextStartedActivity(), 0);

        Cursor c = cr.query(table("whitelist"), new String[] {"name", "number"}, null, null, null);
        try {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Dad", c.getString(0));
            assertEquals("13500135000", c.getString(1));
        } finally {
            c.close();
        }
    }

    @Test
    public void blacklistEntryOpenedFromTheListIsNarrowedToMessages() {
        BlackWhiteData entry = new BlackWhiteData();
        entry.itemName = "Ad Line";
        entry.itemNumber = "4008001234";
        entry.blockType = 2;
        entry.isBlack = true;
        // The entry is written straight through the helper, without the edit screen. A blockType
        // of 2 opens with calls checked, as asserted below.
        SpamBlockerSuperHelper.fillBlackWhiteList(RuntimeEnvironment.getApplication(), entry);
        BlackWhiteManageActivity manage = Robolectric.buildActivity(BlackWhiteManageActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        List<ListView> lists = new ArrayList<ListView>();
        collectLists(manage.getWindow().getDecorView(), lists);
        // Clicking row 0 of the black list starts the edit screen. That started intent is replayed
        // into a built EditBlackWhiteActivity so it opens filled with this entry.
        lists.get(0).performItemClick(null, 0, 0);

        EditBlackWhiteActivity edit = Robolectric.buildActivity(EditBlackWhiteActivity.class,
                shadowOf(manage).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("4008001234", ((EditText) edit.findViewById(R.id.edit_number)).getText().toString());
        CheckBox calls = (CheckBox) edit.findViewById(R.id.checkBox_block_call);
        assertTrue(calls.isChecked());
        calls.setChecked(false);
        shadowOf(edit).clickMenuItem(R.id.action_save);
        ShadowLooper.idleMainLooper();

        Cursor c = cr.query(table("blacklist"), new String[] {"block_type"}, null, null, null);
        try {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // Unchecking calls on an entry stored with type 2 saves block_type 0. The row is
            // updated in place, so the table still holds one row.
            assertEquals(0, c.getInt(0));
        } finally {
            c.close();
        }
    }

    /** Recreated after a rotation, the white-list page still lists the white list. */
    @Test
    public void whitelistPageKeepsItsListAfterRecreation() {
        BlackWhiteData entry = new BlackWhiteData();
        entry.itemName = "Dad";
        entry.itemNumber = "13500135000";
        entry.blockType = 2;
        entry.isBlack = false;
        SpamBlockerSuperHelper.fillBlackWhiteList(RuntimeEnvironment.getApplication(), entry);
        // recreate() destroys and rebuilds the activity as a configuration change would.
        // Afterwards the entry must still be in the second list, with the first list empty.
        BlackWhiteManageActivity manage = Robolectric.buildActivity(BlackWhiteManageActivity.class)
                .setup().recreate().get();
        ShadowLooper.idleMainLooper();
        List<ListView> lists = new ArrayList<ListView>();
        collectLists(manage.getWindow().getDecorView(), lists);
        assertEquals(0, lists.get(0).getAdapter().getCount());
        assertEquals(1, lists.get(1).getAdapter().getCount());
    }

    private static void collectLists(View v, List<ListView> out) {
        // A ListView is collected without searching inside it. Other groups are searched child by
        // child in order, so the result follows depth-first layout order.
        if (v instanceof ListView) {
            out.add((ListView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectLists(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static Uri table(String path) {
        // Each table is a path appended to the provider's authority URI; for example, "blacklist"
        // addresses the black list rows.
        return Uri.withAppendedPath(SpamBlockerProvider.AUTHORITY_URI, path);
    }
}
