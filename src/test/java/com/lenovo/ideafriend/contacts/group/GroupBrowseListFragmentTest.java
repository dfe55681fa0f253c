package com.lenovo.ideafriend.contacts.group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Groups;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GroupBrowseListFragmentTest {

    @Test
    public void listsGroupsWithCountsAndOpensOne() throws InterruptedException {
        Robolectric.setupContentProvider(GroupsProvider.class, ContactsContract.AUTHORITY);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContentValues values = new ContentValues();
        values.put(Groups.TITLE, "Family");
        values.put(Groups.ACCOUNT_NAME, "Phone");
        values.put(Groups.ACCOUNT_TYPE, "Local Phone Account");
        values.put(Groups.SUMMARY_COUNT, 3);
        activity.getContentResolver().insert(Groups.CONTENT_URI, values);

        GroupBrowseListFragment fragment = new GroupBrowseListFragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment)
                .commitNow();
        ListView list = (ListView) fragment.getView().findViewById(R.id.list);
        for (int i = 0; i < 100 && fragment.getGroupBrowserListAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // The first row is the header of the automatic groups.
        android.view.View row = list.getAdapter().getView(1, null, list);
        assertEquals("Family", ((TextView) row.findViewById(R.id.label)).getText().toString());
        assertEquals("3 people", ((TextView) row.findViewById(R.id.count)).getText().toString());

        list.performItemClick(row, 1, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("content://com.android.contacts/groups/1", started.getData().toString());
    }
}
