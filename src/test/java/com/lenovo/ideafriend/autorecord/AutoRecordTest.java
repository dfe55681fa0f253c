/*
 * Tests auto recording under Robolectric. Numbers enter either through the edit screen or through
 * the contacts provider, and a mode preference picks the rule. The provider's call_number query,
 * asked by ask(), answers 1 when a call from that number is recorded and 0 when it is not. With
 * the mode unset, only listed numbers are recorded; mode 1 records contact numbers only; mode 2
 * records only numbers that are not contacts.
 */
package com.lenovo.ideafriend.autorecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.autorecord.provider.AutoRecordProvider;
import com.lenovo.ideafriend.autorecord.ui.EditAutoRecordContactsActivity;
import com.lenovo.ideafriend.setting.AutoRecordSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;

import devicehost.DeviceHost;

@RunWith(RobolectricTestRunner.class)
public class AutoRecordTest {
    private Application app;
    private ContentResolver cr;

    @Before
    public void setUp() {
        DeviceHost.install();
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        // A null selection deletes every stored row, so each test starts with an empty number list
        // whatever earlier tests saved.
        cr.delete(Uri.withAppendedPath(AutoRecordProvider.AUTHORITY_URI, "autorecord_person"), null, null);
        // commit() writes synchronously, so the provider reads the service as switched on from the
        // first query.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_auto_record_service", true).commit();
        // With Runnable::run as the executor, each AsyncTask's background work runs on the calling
        // thread, so saves and list loads are done before the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void numberAddedInSettingsIsRecordedInListMode() {
        EditAutoRecordContactsActivity edit = Robolectric.buildActivity(EditAutoRecordContactsActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.name_number)).setText("Boss");
        ((EditText) edit.findViewById(R.id.recipients)).setText("13800138111");
        Shadows.shadowOf(edit).clickMenuItem(R.id.action_save);
        // Idling the main looper runs the work the save posted; the edit screen finishes only
        // after saving.
        ShadowLooper.idleMainLooper();
        assertTrue(edit.isFinishing());

        AutoRecordSettingsActivity settings = Robolectric.buildActivity(AutoRecordSettingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ListView) settings.findViewById(android.R.id.list)).getAdapter().getCount());

        // The number was saved without the +86 prefix, yet the prefixed form still matches. A
        // number that is not in the list gets 0.
        assertEquals(1, ask("+8613800138111"));
        assertEquals(0, ask("13700137000"));

        // switched off in the settings: no call is recorded
        ((Switch) settings.findViewById(R.id.settings_switch)).setChecked(false);
        // The switch change takes effect with no looper idle, so the provider sees the new setting
        // at once.
        assertEquals(0, ask("+8613800138111"));
    }

    @Test
    public void contactsModesSplitCallsByTheContactList() throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // A raw contact with null account name and type; the two data rows below use back
        // reference 0 to get its id once the batch assigns it.
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_NAME, null).withValue(RawContacts.ACCOUNT_TYPE, null).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, "Mum").build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                .withValue(Phone.NUMBER, "13600136000").withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
        cr.applyBatch("com.android.contacts", ops);

        // Mode 1: the contact's number is recorded and the stranger's is not; mode 2 below gives
        // the reverse.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_auto_record_mode", 1).commit();
        assertEquals(1, ask("13600136000"));
        assertEquals(0, ask("13700137000"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_auto_record_mode", 2).commit();
        assertEquals(0, ask("13600136000"));
        assertEquals(1, ask("13700137000"));
    }

    /** The in-call app's question: is a call from this number recorded? */
    private int ask(String number) {
        // The number is the last path segment after "call_number/", and the answer is column 0 of
        // the first row.
        Cursor c = cr.query(Uri.withAppendedPath(AutoRecordProvider.AUTHORITY_URI, "call_number/" + number),
                null, null, null, null);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }
}
