/*
 * Checks that the import/export activity, opened with the "import_export" and "user_define"
 * extras, copies a SIM-account contact into the phone's local account. The copy happens when the
 * user clicks the card and then the phone in its list. The test stores one raw contact with a name
 * and a number under a SIM account. It binds MultiChoiceService in-process, so the activity's
 * bindService reaches a real service object. It then clicks two list rows and polls the provider
 * until a number appears under the local phone account.
 */
package com.lenovo.ideafriend.contacts.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lenovo.ideafriend.contacts.list.service.MultiChoiceService;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ContactImportExportActivityTest {

    /**
     * Returns the phone-number rows whose raw contact has account type 'Local Phone Account'. The
     * source row's type is 'SIM Account', so it is never counted, and any row found here was
     * written by the copy.
     */
    private static Cursor phoneNumbers(ContentResolver resolver) {
        return resolver.query(Data.CONTENT_URI, new String[] { Phone.NUMBER },
                Data.MIMETYPE + "=? AND " + RawContacts.ACCOUNT_TYPE + "='Local Phone Account'",
                new String[] { Phone.CONTENT_ITEM_TYPE }, null);
    }

    /**
     * A depth-first search of the view tree that returns the first ListView reached, or null if
     * there is none; the test finds the activity's list by type, not by id.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** Picking the SIM card, then the phone, copies the card's contacts to the phone. */
    @Test
    public void copiesTheSimsContactsToThePhone() throws InterruptedException {
        DeviceHost.install();
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(RawContacts.ACCOUNT_NAME, "SIM0");
        values.put(RawContacts.ACCOUNT_TYPE, "SIM Account");
        long rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, values));
        values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.DISPLAY_NAME, "Li Lei");
        resolver.insert(Data.CONTENT_URI, values);
        values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        values.put(Phone.NUMBER, "13900000001");
        resolver.insert(Data.CONTENT_URI, values);
        // The system binds the copy service in-process as it would on the device.
        MultiChoiceService service = Robolectric.setupService(MultiChoiceService.class);
        // Any bindService call for this intent receives the binder of the service created just
        // above, so the copy runs in this process.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, MultiChoiceService.class),
                new ComponentName(app, MultiChoiceService.class), service.onBind(null));

        ContactImportExportActivity activity = Robolectric.buildActivity(
                ContactImportExportActivity.class, new Intent().putExtra("import_export", true)
                        .putExtra("user_define", true)).setup().get();
        // The decor view is searched because the list is looked up by type, after setup() has
        // inflated the whole window.
        ListView list = findList(activity.getWindow().getDecorView());
        // The view argument is null and the id equals the position. As the test's description puts
        // it, the first click picks the card as source and the second picks the phone as target,
        // so swapping them changes the direction.
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 0, 0);
        Cursor c = phoneNumbers(resolver);
        // Each pass closes the cursor, sleeps 20 ms, idles the main looper and queries again, so
        // rows inserted since the last pass are seen. After 150 passes, about 3 s, it stops, and
        // the count assertion decides.
        for (int i = 0; i < 150 && c.getCount() == 0; i++) {
            c.close();
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            c = phoneNumbers(resolver);
        }
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("13900000001", c.getString(0));
        c.close();
    }
}
