/*
 * Tests the group browser fragment's two lists: groups with their member counts, and accounts with
 * their contact counts. It also checks the activity that each kind of row opens. Each test seeds
 * the provider directly, attaches a new fragment to a plain Activity with commitNow, and pumps the
 * main looper until the relevant adapter has rows. Rows come from the adapters through getView and
 * are clicked with performItemClick. The started intent is then read from the host activity's
 * shadow.
 */
package com.lenovo.ideafriend.contacts.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.Groups;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GroupBrowseListFragmentTest {

    @Test
    public void listsGroupsWithCountsAndOpensOne() throws InterruptedException {
        DeviceHost.install();
        // A bare Activity hosts the fragment, so any activity the fragment starts is recorded on
        // this activity's shadow.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContentResolver resolver = activity.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(Groups.TITLE, "Family");
        values.put(Groups.ACCOUNT_NAME, "Phone");
        values.put(Groups.ACCOUNT_TYPE, "Local Phone Account");
        // The group is created in the Phone account, and the id returned here links both
        // memberships below.
        long groupId = ContentUris.parseId(resolver.insert(Groups.CONTENT_URI, values));
        // Each name becomes a raw contact with a name row and a membership row pointing at the
        // group, which gives the expected count of 2.
        for (String name : new String[] {"Li Lei", "Han Meimei"}) {
            long rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI,
                    new ContentValues()));
            values = new ContentValues();
            values.put(Data.RAW_CONTACT_ID, rawId);
            values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            values.put(StructuredName.DISPLAY_NAME, name);
            resolver.insert(Data.CONTENT_URI, values);
            values = new ContentValues();
            values.put(Data.RAW_CONTACT_ID, rawId);
            values.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
            values.put(GroupMembership.GROUP_ROW_ID, groupId);
            resolver.insert(Data.CONTENT_URI, values);
        }

        // commitNow attaches the fragment synchronously, so its view exists on the next line; its
        // data still loads later.
        GroupBrowseListFragment fragment = new GroupBrowseListFragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment)
                .commitNow();
        ListView list = (ListView) fragment.getView().findViewById(R.id.list);
        // Polls up to 100 times, 20 ms apart, until the group adapter is no longer empty.
        for (int i = 0; i < 100 && fragment.getGroupBrowserListAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Gives the list a size of 480 by 2000 before its rows are built and clicked.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // The first row is the header of the automatic groups.
        android.view.View row = list.getAdapter().getView(1, null, list);
        assertEquals("Family", ((TextView) row.findViewById(R.id.label)).getText().toString());
        // Two members are shown as "2 people".
        assertEquals("2 people", ((TextView) row.findViewById(R.id.count)).getText().toString());

        // Clicks position 1, the Family row, because position 0 holds the header.
        list.performItemClick(row, 1, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupDetailActivity.class.getName(), started.getComponent().getClassName());
        // The test expects id 1 for the first group inserted into the provider in this test, so
        // the data URI ends in groups/1.
        assertEquals("content://com.android.contacts/groups/1", started.getData().toString());
    }

    @Test
    public void listsAccountsWithTheirContactsAndOpensOne() throws InterruptedException {
        DeviceHost.install();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Two raw contacts with only an account name and type, and no names, are enough for the
        // account row to count 2 people.
        for (int i = 0; i < 2; i++) {
            ContentValues values = new ContentValues();
            values.put(RawContacts.ACCOUNT_NAME, "Phone");
            values.put(RawContacts.ACCOUNT_TYPE, "Local Phone Account");
            activity.getContentResolver().insert(RawContacts.CONTENT_URI, values);
        }

        GroupBrowseListFragment fragment = new GroupBrowseListFragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment)
                .commitNow();
        for (int i = 0; i < 100 && fragment.getAccountGroupBrowserListAdapter().getCount() == 0;
                i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Accounts are shown in their own account_list, separate from the groups list.
        ListView accounts = (ListView) fragment.getView().findViewById(R.id.account_list);
        android.view.View row = accounts.getAdapter().getView(0, null, accounts);
        assertEquals("Phone", ((TextView) row.findViewById(R.id.label)).getText().toString());
        // Only the ending is checked, so any text before the count is allowed.
        assertTrue(((TextView) row.findViewById(R.id.count)).getText().toString()
                .endsWith("2 people"));

        // Clicking the account row is expected to start the account detail activity, named here by
        // string, with the account passed in the AccountName extra.
        accounts.performItemClick(row, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.lenovo.ideafriend.contacts.group.GroupAccountDetailActivity",
                started.getComponent().getClassName());
        assertEquals("Phone", started.getStringExtra("AccountName"));
    }
}
