/*
 * Builds a group browser dual fragment over one group that has one member, then prints its view
 * tree without making any assertion. It seeds a Family group in the Phone account and one raw
 * contact in the same account that belongs to the group. It then attaches the fragment to a plain
 * Activity and pumps the main looper for a fixed time. Finally, dump writes each view's class,
 * resource name, visibility, text and adapter count to standard output.
 */
package com.lenovo.ideafriend.contacts.group;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.view.ViewGroup;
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
public class GroupBrowserDualFragmentTest {

    /**
     * Prints one line per view, depth-first, and indents each child two spaces more than its
     * parent.
     */
    static void dump(View v, String ind) {
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        String id = "";
        // Views without a positive id print no name. If looking up the entry name throws, the
        // exception is swallowed so that the dump goes on.
        try { id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""; } catch (Exception e) {}
        // Visibility is printed as the raw int: 0 for VISIBLE, 4 for INVISIBLE and 8 for GONE.
        // AdapterViews also print their item count.
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility() + t
                + (v instanceof android.widget.AdapterView ? " count=" + ((android.widget.AdapterView) v).getCount() : ""));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
        }
    }

    @Test
    public void showsTheFirstGroupsMembersBesideTheList() throws Exception {
        DeviceHost.install();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContentResolver resolver = activity.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(Groups.TITLE, "Family");
        values.put(Groups.ACCOUNT_NAME, "Phone");
        values.put(Groups.ACCOUNT_TYPE, "Local Phone Account");
        long groupId = ContentUris.parseId(resolver.insert(Groups.CONTENT_URI, values));
        values = new ContentValues();
        values.put(RawContacts.ACCOUNT_NAME, "Phone");
        values.put(RawContacts.ACCOUNT_TYPE, "Local Phone Account");
        // The member raw contact is placed in the same account as the group.
        long rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, values));
        values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.DISPLAY_NAME, "Li Lei");
        resolver.insert(Data.CONTENT_URI, values);
        values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
        // This membership row ties the contact to the group id returned above.
        values.put(GroupMembership.GROUP_ROW_ID, groupId);
        resolver.insert(Data.CONTENT_URI, values);

        GroupBrowserDualFragment fragment = new GroupBrowserDualFragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment)
                .commitNow();
        // Always runs the full 60 rounds, about 1.2 seconds of sleep, with no early exit, so the
        // loads have time to arrive before the dump.
        for (int i = 0; i < 60; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Prints the whole tree from the fragment's root view.
        dump(fragment.getView(), "");
    }
}
