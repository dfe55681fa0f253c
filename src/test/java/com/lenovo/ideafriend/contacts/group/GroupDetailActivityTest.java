/*
 * Checks that the group detail screen lists a group's members, both for a stored group opened by
 * its URI and for an automatic company group described only by intent extras. Each test fills the
 * contacts provider through the application's resolver, then members() starts the activity and
 * polls its list adapter until the asynchronous load has delivered rows. setUp calls
 * DeviceHost.install() before it takes the resolver, so every insert and query runs after it.
 */
package com.lenovo.ideafriend.contacts.group;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.widget.ListView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.list.ContactTileAdapter;

import devicehost.DeviceHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GroupDetailActivityTest {
    /**
     * The application's resolver, fetched again in each setUp and used by every helper insert.
     */
    private ContentResolver mResolver;

    /**
     * Inserts an empty raw contact, then a structured-name row and an organization row pointing to
     * it, and returns the raw contact id the provider assigned; the company value is what the
     * company auto group is matched against.
     */
    private long addContact(String name, String company) {
        // parseId reads the new row's id from the end of the returned URI; both data rows below
        // need it as RAW_CONTACT_ID.
        long rawId = ContentUris.parseId(mResolver.insert(RawContacts.CONTENT_URI,
                new ContentValues()));
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.DISPLAY_NAME, name);
        mResolver.insert(Data.CONTENT_URI, values);
        // A fresh ContentValues keeps the name column from being copied into the organization row.
        values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
        values.put(Organization.COMPANY, company);
        mResolver.insert(Data.CONTENT_URI, values);
        return rawId;
    }

    @Before
    public void setUp() {
        DeviceHost.install();
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Builds the activity through its full start-up with the intent and returns the adapter of its
     * R.id.list view once it has rows. The load finishes off the main thread, so each pass sleeps
     * 20 ms and then drains the main looper to deliver the result. After 100 passes (about 2 s)
     * the adapter is returned even if it is still empty, and the caller's count assertion then
     * reports 0.
     */
    private ContactTileAdapter members(Intent intent) throws InterruptedException {
        GroupDetailActivity activity = Robolectric.buildActivity(GroupDetailActivity.class, intent)
                .setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list);
        ContactTileAdapter adapter = (ContactTileAdapter) list.getAdapter();
        for (int i = 0; i < 100 && adapter.getCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return adapter;
    }

    /**
     * Two contacts are added but only the second is put in the group, so the list must hold
     * exactly that one.
     */
    @Test
    public void showsTheMembersOfAGroup() throws InterruptedException {
        addContact("Li Lei", "Lenovo");
        long member = addContact("Han Meimei", "Lenovo");
        // The group is created in the local phone account; its URI both feeds
        // GroupMembership.GROUP_ROW_ID and becomes the VIEW intent's data.
        ContentValues values = new ContentValues();
        values.put(Groups.TITLE, "Family");
        values.put(Groups.ACCOUNT_NAME, "Phone");
        values.put(Groups.ACCOUNT_TYPE, "Local Phone Account");
        Uri group = mResolver.insert(Groups.CONTENT_URI, values);
        // A group-membership data row is what ties the raw contact to the group.
        values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, member);
        values.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
        values.put(GroupMembership.GROUP_ROW_ID, ContentUris.parseId(group));
        mResolver.insert(Data.CONTENT_URI, values);

        ContactTileAdapter adapter = members(new Intent(Intent.ACTION_VIEW, group));
        assertEquals(1, adapter.getCount());
        // Compares the raw contact id with the contact id the adapter reports, so the test expects
        // the two ids to coincide.
        assertEquals(member, adapter.getContactIdByPosition(0));
    }

    @Test
    public void showsTheContactsOfACompanyGroup() throws InterruptedException {
        addContact("Li Lei", "Lenovo");
        addContact("Han Meimei", "Other");
        // An auto group has no URI: the extras mark it as a company group and give the company
        // value to match, so only the contact whose organization equals it is listed.
        Intent intent = new Intent();
        intent.putExtra("is_auto_group", true);
        intent.putExtra("auto_group_kind", GroupStaticUtils.AUTO_GROUP_COMPANY);
        intent.putExtra("data", "Lenovo");
        ContactTileAdapter adapter = members(intent);
        assertEquals(1, adapter.getCount());
        // Expects id 1, which relies on the first contact inserted in this test getting that id.
        assertEquals(1, adapter.getContactIdByPosition(0));
    }
}
