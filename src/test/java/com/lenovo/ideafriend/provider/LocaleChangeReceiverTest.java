/*
 * Inserts two groups in the local phone account and then sends a locale-change broadcast. The
 * first group is read-only with a notes value; the second is a group the user made. After the main
 * looper is drained, the groups are read back in _ID order. The first must now carry the localized
 * default family name from resources, and the second keeps its own title.
 */
package com.lenovo.ideafriend.provider;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.Groups;

import com.lenovo.ideafriend.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import devicehost.DeviceHost;

@RunWith(RobolectricTestRunner.class)
public class LocaleChangeReceiverTest {

    @Test
    public void defaultGroupsAreRetitledOnLocaleChange() {
        DeviceHost.install();
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver cr = app.getContentResolver();
        ContentValues family = new ContentValues();
        family.put(Groups.TITLE, "Familie");
        // Read-only with a notes value, unlike the second row; its title is in another language,
        // and the assert expects it to be replaced.
        family.put(Groups.NOTES, "2");
        family.put(Groups.GROUP_IS_READ_ONLY, 1);
        family.put(Groups.ACCOUNT_NAME, "Phone");
        family.put(Groups.ACCOUNT_TYPE, "Local Phone Account");
        cr.insert(Groups.CONTENT_URI, family);
        // Copying the first row's values keeps the same account, and only the title, notes and
        // read-only flag then set the second row apart.
        ContentValues own = new ContentValues(family);
        own.put(Groups.TITLE, "Golf");
        own.remove(Groups.NOTES);
        own.put(Groups.GROUP_IS_READ_ONLY, 0);
        cr.insert(Groups.CONTENT_URI, own);

        // The receiver runs only once the main looper is idled on the next line.
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        ShadowLooper.idleMainLooper();

        // Sorting by _ID returns the rows in insert order, so the family group comes first and
        // Golf second.
        Cursor c = cr.query(Groups.CONTENT_URI, new String[] {Groups.TITLE}, null, null, Groups._ID);
        try {
            c.moveToFirst();
            assertEquals(app.getString(R.string.defaultGroupName_family), c.getString(0));
            c.moveToNext();
            assertEquals("Golf", c.getString(0));
        } finally {
            c.close();
        }
    }
}
