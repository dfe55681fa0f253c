/*
 * Drives the main screen through its contacts and call-log tabs, launched through the activity
 * aliases named in the intents' components, and checks what rows and their long-press menus do.
 * Static helpers seed contacts, wait a fixed time for loaders, read the names a list shows, and
 * open a row's context menu to pick an entry by its title; several of them are public or
 * package-visible. The tests cover sharing a contact as a vCard and adding a number to and
 * removing it from the spam blocker's blacklist. One long test also covers name order, search by
 * number, starring, deleting after confirmation and switching the title spinner to the groups
 * view.
 */
package com.lenovo.ideafriend.contacts.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.ContactSaveService;
import com.lenovo.ideafriend.base.activity.IdeafriendMainActivity;
import com.lenovo.ideafriend.spamblocker.SpamBlockerSuperHelper;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsTabTest {

    /**
     * Inserts an empty raw contact, then a name row and a phone row pointing to it, through the
     * application's resolver.
     */
    public static void addContact(String name, String number) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        long rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI,
                new ContentValues()));
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.DISPLAY_NAME, name);
        resolver.insert(Data.CONTENT_URI, values);
        // A fresh ContentValues keeps the name column from being copied into the phone row.
        values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        values.put(Phone.NUMBER, number);
        resolver.insert(Data.CONTENT_URI, values);
    }

    /**
     * Waits a fixed 40 passes of a 20 ms sleep and a main-looper drain, about 800 ms, with no
     * early exit, so loads and posted UI work started earlier have time to land.
     */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The names the contact list shows, top to bottom. */
    static List<String> shownNames(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds a fresh view for each adapter position; positions whose view has no
            // contact-name view, such as headers, are skipped, so an index in the result is not a
            // list position.
            View row = list.getAdapter().getView(i, null, list);
            TextView name = (TextView) row.findViewById(R.id.contact_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** Long-presses the named contact's row of the tab's list and picks the item with the title. */
    public static void pickFromRowMenu(ListView list, String name, String title) {
        // indexOf gives the index among named rows, and adding 1 turns it into a list position,
        // which holds while exactly one nameless row comes before the names; a name that is not
        // shown gives -1 + 1 = 0.
        pickFromRowMenu(list, shownNames(list).indexOf(name) + 1, title);
    }

    /** Long-presses the list's row at the position and picks the item with the title. */
    static void pickFromRowMenu(ListView list, int position, String title) {
        // Measures and lays out the list at 480 by 800 so that it creates child views; without a
        // layout, getChildAt returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Child views are indexed from the first visible position, hence the subtraction: position
        // 3 with first visible position 0 is child 3.
        list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
        // The context menu is shown as an AlertDialog, the latest dialog Robolectric recorded.
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Clicks every item whose text equals the title; when none matches, nothing is
            // clicked.
            if (title.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
            }
        }
    }

    /** A row's Share sends the contact's vCard. */
    @Test
    public void shareSendsTheContactsVCard() throws Exception {
        DeviceHost.install();
        addContact("Alice", "13700000001");
        // The component names the PeopleActivity alias, which opens the main screen on its
        // contacts list.
        IdeafriendMainActivity activity = Robolectric.buildActivity(IdeafriendMainActivity.class,
                new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName("com.lenovo.ideafriend",
                        "com.lenovo.ideafriend.alias.PeopleActivity"))).setup().get();
        settle();
        pickFromRowMenu((ListView) activity.findViewById(R.id.contact_list_fragment)
                .findViewById(android.R.id.list), "Alice", "Share");
        // The started activity's intent carries the send intent in EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Only one contact exists, so the first row's lookup key is the shared contact's; the
        // stream must be the vCard URI built from it.
        Cursor c = activity.getContentResolver().query(Contacts.CONTENT_URI,
                new String[] { Contacts.LOOKUP_KEY }, null, null, null);
        c.moveToFirst();
        assertEquals(android.net.Uri.withAppendedPath(Contacts.CONTENT_VCARD_URI, c.getString(0)),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        c.close();
    }

    /** A contact row's and a call-log row's "Add to blacklist" put the number on the spam blocker's blacklist; "Remove" takes it off. */
    @Test
    public void rowsAddToAndRemoveFromTheBlacklist() throws Exception {
        DeviceHost.install();
        addContact("Alice", "13700000001");
        // A call-log row with a number, so the call-log tab has a row to long-press.
        ContentValues call = new ContentValues();
        call.put(android.provider.CallLog.Calls.NUMBER, "5551");
        RuntimeEnvironment.getApplication().getContentResolver().insert(android.provider.CallLog.Calls.CONTENT_URI, call);
        // The same steps run on the contacts tab and on the call-log tab, each with its own
        // activity.
        for (String tab : new String[] {"PeopleActivity", "callLogsActivity"}) {
            IdeafriendMainActivity activity = Robolectric.buildActivity(IdeafriendMainActivity.class,
                    new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName("com.lenovo.ideafriend",
                            "com.lenovo.ideafriend.alias." + tab))).setup().get();
            settle();
            // The tab's fragment is found by its alias-based tag, so each pass reads its own list.
            ListView list = (ListView) activity.getFragmentManager().findFragmentByTag(".alias." + tab)
                    .getView().findViewById(android.R.id.list);
            // The number checked is the contact's phone number on the contacts tab and the logged
            // call's number on the other.
            String number = tab.startsWith("People") ? "13700000001" : "5551";
            // Add runs before Remove, so the second step starts with the number already on the
            // blacklist.
            for (String item : new String[] {"Add to blacklist", "Remove from blacklist"}) {
                // getHeaderViewsCount() is the list position of the first row after the headers,
                // here the only data row.
                pickFromRowMenu(list, list.getHeaderViewsCount(), item);
                ((android.app.AlertDialog) ShadowDialog.getLatestDialog())
                        .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
                settle();
                // Expects the number on the blacklist after Add and off it after Remove.
                assertEquals(item.startsWith("Add"), SpamBlockerSuperHelper.isNumberInBlacklist(activity, number, 1));
            }
        }
    }

    /**
     * One activity carries the whole sequence, so each step starts from the state the step before
     * left.
     */
    @Test
    public void peopleAliasShowsListSearchMenuAndGroups() throws Exception {
        DeviceHost.install();
        // Carol is inserted first, yet the list must show Alice first, so the order comes from the
        // names, not from insertion.
        addContact("Carol", "13700000003");
        addContact("Alice", "13700000001");
        Intent intent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(
                "com.lenovo.ideafriend", "com.lenovo.ideafriend.alias.PeopleActivity"));
        ActivityController<IdeafriendMainActivity> controller = Robolectric.buildActivity(
                IdeafriendMainActivity.class, intent).setup();
        IdeafriendMainActivity activity = controller.get();
        settle();
        assertNotNull(activity.getContactListFragment());
        assertEquals("All contacts",
                ((TextView) activity.findViewById(R.id.title_name)).getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.contact_list_fragment)
                .findViewById(android.R.id.list);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.category).getVisibility());
        assertEquals(java.util.Arrays.asList("Alice", "Carol"), shownNames(list));

        // Search by number.
        ((EditText) activity.findViewById(R.id.et_string)).setText("13700000003");
        // Lets the filter reload the list; only Carol's number matches the typed text.
        settle();
        assertEquals(java.util.Arrays.asList("Carol"), shownNames(list));
        ((EditText) activity.findViewById(R.id.et_string)).setText("");
        // Clearing the search and settling restores both contacts before the row menus are used.
        settle();

        // Long press on Alice, then "add to favourites" in her menu.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        int alice = shownNames(list).indexOf("Alice");
        // Alice's index among the named rows plus 1 is her list position, and subtracting the
        // first visible position gives the child index; the row must exist after layout.
        View row = list.getChildAt(alice + 1 - list.getFirstVisiblePosition());
        assertNotNull(row);
        list.showContextMenuForChild(row);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertNotNull(menu);
        ListView items = ((android.app.AlertDialog) menu).getListView();
        // Stays -1 if the menu has no such item.
        int favourite = -1;
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if ("Add to favourites".equals(String.valueOf(items.getAdapter().getItem(i)))) {
                favourite = i;
            }
        }
        // Clearing before the click leaves only services started from here on; the loop below
        // still skips any that are not the save service.
        shadowOf(activity.getApplication()).clearStartedServices(); // the Application's start-up services
        items.performItemClick(items.getAdapter().getView(favourite, null, items), favourite,
                favourite);
        Intent save = shadowOf(activity).getNextStartedService();
        // Takes started services in order until one targets ContactSaveService; only the request
        // is checked, not a stored star.
        while (!ContactSaveService.class.getName().equals(save.getComponent().getClassName())) {
            save = shadowOf(activity).getNextStartedService();
        }
        assertEquals(ContactSaveService.ACTION_SET_STARRED, save.getAction());

        // Carol's menu deletes her once the question is confirmed.
        list.showContextMenuForChild(list.getChildAt(shownNames(list).indexOf("Carol") + 1
                - list.getFirstVisiblePosition()));
        items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if ("Delete contact".equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
            }
        }
        // Waits for the confirmation dialog to be shown before its positive button is pressed.
        settle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the deletion and the list reload finish, after which only Alice may remain.
        settle();
        assertEquals(java.util.Arrays.asList("Alice"), shownNames(list));

        // The title spinner switches to the groups, which hold the four default groups.
        activity.findViewById(R.id.title_spinner).performClick();
        // The spinner's choices open in a popup window whose content is a ListView; position 1 is
        // the groups entry.
        ListView spinner = (ListView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
        spinner.performItemClick(spinner.getAdapter().getView(1, null, spinner), 1, 1);
        settle();
        assertEquals("Groups",
                ((TextView) activity.findViewById(R.id.title_name)).getText().toString());
        View groups = activity.findViewById(R.id.contact_group_fragment);
        assertEquals(View.VISIBLE, groups.getVisibility());
        ListView groupList = (ListView) groups.findViewById(R.id.list);
        List<String> groupNames = new ArrayList<String>();
        // Starts after the header views, so only group rows are read.
        for (int i = groupList.getHeaderViewsCount(); i < groupList.getAdapter().getCount(); i++) {
            View g = groupList.getAdapter().getView(i, null, groupList);
            groupNames.add(((TextView) g.findViewById(R.id.label)).getText().toString());
        }
        // The four default groups, in this order.
        assertEquals(java.util.Arrays.asList("Coworkers", "Family", "Friends", "VIP"), groupNames);
        // Runs the remaining lifecycle steps so the activity is torn down at the end of the test.
        controller.pause().stop().destroy();
    }
}
