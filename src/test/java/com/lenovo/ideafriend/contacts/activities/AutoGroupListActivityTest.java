/*
 * Robolectric test of the auto group list screen. It seeds the contacts provider with one raw
 * contact that has a name, a company and a city, then opens the list for the company kind. It then
 * delivers a new intent for the city kind to the same activity. The test checks that the same
 * ListView relabels, that a row click starts an activity carrying the kind and the row's value,
 * and that saved state records the new kind.
 */
package com.lenovo.ideafriend.contacts.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.ListView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.group.GroupStaticUtils;
import com.lenovo.ideafriend.contacts.list.ContactsTabTest;

import devicehost.DeviceHost;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AutoGroupListActivityTest {

    /**
     * Inserts one data row of the given MIME type for the raw contact, with only the given column
     * set.
     */
    private static void insert(ContentResolver resolver, long rawId, String mimeType,
            String column, String value) {
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, mimeType);
        values.put(column, value);
        resolver.insert(Data.CONTENT_URI, values);
    }

    /**
     * Reads the "label" value of the adapter's first item, which is expected to be a Map; the list
     * must hold at least one row.
     */
    private static String firstLabel(ListView list) {
        return (String) ((Map<?, ?>) list.getAdapter().getItem(0)).get("label");
    }

    /** The screen shown again for another kind lists that kind and opens its groups as it. */
    @Test
    public void aNewKindListsItsOwnGroups() throws InterruptedException {
        DeviceHost.install();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // An empty ContentValues is enough to create the raw contact; its id is the last segment
        // of the returned URI.
        long rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI,
                new ContentValues()));
        insert(resolver, rawId, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, "Li Lei");
        insert(resolver, rawId, Organization.CONTENT_ITEM_TYPE, Organization.COMPANY, "Lenovo");
        insert(resolver, rawId, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.CITY, "Beijing");

        ActivityController<AutoGroupListActivity> controller = Robolectric.buildActivity(
                AutoGroupListActivity.class,
                new Intent().putExtra("kind", GroupStaticUtils.AUTO_GROUP_COMPANY)).setup();
        AutoGroupListActivity activity = controller.get();
        ListView list = (ListView) activity.findViewById(R.id.autoGroupList);
        // Lets pending work run before the first row is read.
        ContactsTabTest.settle();
        assertEquals("Lenovo", firstLabel(list));

        // newIntent hands the city kind to the running activity instead of building a new one, so
        // the list fetched above must itself show the new rows.
        controller.newIntent(new Intent().putExtra("kind", GroupStaticUtils.AUTO_GROUP_CITY));
        ContactsTabTest.settle();
        assertEquals("Beijing", firstLabel(list));
        // Clicking row 0 should open that group with the kind that is now current, not the company
        // kind the screen started with.
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupStaticUtils.AUTO_GROUP_CITY, opened.getStringExtra("auto_group_kind"));
        assertEquals("Beijing", opened.getStringExtra("data"));
        Bundle saved = new Bundle();
        // The saved bundle must carry the current kind under "autoGrpType", so a rebuilt screen
        // would show the city groups.
        controller.saveInstanceState(saved);
        assertEquals(GroupStaticUtils.AUTO_GROUP_CITY, saved.getString("autoGrpType"));
    }
}
