/*
 * Tests that the contact editor saves to the contacts provider when it is reached in three ways.
 * These are the contacts tab's New button and a row's Edit action, an insert intent that carries a
 * phone number, and an edit intent followed by recreation of the activity. The tests reach the
 * editor's fields by child position inside the content view's first child: index 0 is the name,
 * index 1 the number and index 3 the save control. Opening from the main screen goes through open,
 * which takes the intent the main activity started and checks that it resolves to the editor
 * before building it. ContactsTabTest supplies the seeding, settling and row-menu helpers.
 */
package com.lenovo.ideafriend.contacts.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.IdeafriendMainActivity;
import com.lenovo.ideafriend.contacts.list.ContactsTabTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import devicehost.DeviceHost;

@RunWith(RobolectricTestRunner.class)
public class ContactEditorActivityTest {

    /** The editor a started intent resolves to (by the type the provider gives its data), opened. */
    private static ContactEditorActivity open(Activity from) {
        // The started intent may carry only a data URI, so its MIME type is resolved through the
        // provider and set explicitly. Resolution then matches on the type, as a real launch
        // would.
        Intent intent = shadowOf(from).getNextStartedActivity();
        ResolveInfo info = from.getPackageManager().resolveActivity(new Intent(intent)
                .setDataAndType(intent.getData(), intent.resolveType(from)), 0);
        assertEquals(ContactEditorActivity.class.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(ContactEditorActivity.class, intent).setup().get();
    }

    /** The id of the one raw contact the provider holds. */
    private static long onlyRawContactId(ContentResolver resolver) {
        // Reads the id from the first row, so the tests call it only after seeding a single
        // contact.
        Cursor c = resolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID }, null,
                null, null);
        try {
            c.moveToFirst();
            return c.getLong(0);
        } finally {
            c.close();
        }
    }

    /**
     * Types the name into the first field and clicks the fourth child, the save control. The other
     * fields keep whatever they already held.
     */
    private static void saveName(ContactEditorActivity editor, String name) {
        ViewGroup content = (ViewGroup) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) content.getChildAt(0)).setText(name);
        content.getChildAt(3).performClick();
    }

    /** The contacts tab's New and a contact's Edit open this editor, which saves to the provider. */
    @Test
    public void newAndEditFromTheContactsTabSave() throws Exception {
        DeviceHost.install();
        // The main activity is launched under the PeopleActivity alias component of the app's
        // package.
        IdeafriendMainActivity main = Robolectric.buildActivity(IdeafriendMainActivity.class,
                new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName("com.lenovo.ideafriend",
                        "com.lenovo.ideafriend.alias.PeopleActivity"))).setup().get();
        ContactsTabTest.settle();
        // Action-bar button 0 is expected to start the editor for a new contact.
        main.getIdeafriendBaseInterface().getActionBarButton(0).performClick();
        saveName(open(main), "Zhang San");
        ContactsTabTest.settle();
        // Opens the saved contact's row menu and picks Edit contact, so the second open edits that
        // contact instead of creating another. The single-row assertion below depends on this.
        ContactsTabTest.pickFromRowMenu((ListView) main.findViewById(R.id.contact_list_fragment)
                .findViewById(android.R.id.list), "Zhang San", "Edit contact");
        saveName(open(main), "Zhang Wei");
        // A single aggregate contact carrying the new name shows that the edit updated the
        // existing contact rather than adding one.
        Cursor c = main.getContentResolver().query(Contacts.CONTENT_URI,
                new String[] { Contacts.DISPLAY_NAME }, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Zhang Wei", c.getString(0));
        c.close();
    }

    /** As AddInsertContactDialog starts it: a new contact with the dialed number, saved on the provider. */
    @Test
    public void newContactFromInsertExtrasIsSaved() {
        DeviceHost.install();
        // An insert intent on the contacts URI with the PHONE extra; the editor is expected to
        // prefill the number field from it.
        Intent intent = new Intent(Intent.ACTION_INSERT, Contacts.CONTENT_URI,
                RuntimeEnvironment.getApplication(), ContactEditorActivity.class);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, "13800138000");
        // With this extra set, saving is expected to finish the activity with RESULT_OK, which the
        // asserts below check.
        intent.putExtra("finishActivityOnSaveCompleted", true);
        ActivityController<ContactEditorActivity> controller =
                Robolectric.buildActivity(ContactEditorActivity.class, intent).setup();
        ContactEditorActivity activity = controller.get();
        ViewGroup content = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("13800138000", ((EditText) content.getChildAt(1)).getText().toString());
        ((EditText) content.getChildAt(0)).setText("Zhang San");

        content.getChildAt(3).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());
        // Finds the raw contact that owns the saved phone row; exactly one row must match.
        Cursor c = activity.getContentResolver().query(Data.CONTENT_URI,
                new String[] { Data.RAW_CONTACT_ID }, Data.MIMETYPE + "=? AND " + Phone.NUMBER + "=?",
                new String[] { Phone.CONTENT_ITEM_TYPE, "13800138000" }, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        long rawId = c.getLong(0);
        c.close();
        // DATA1 of the structured-name row holds the display name, so this confirms the name was
        // saved on the same raw contact as the number.
        c = activity.getContentResolver().query(Data.CONTENT_URI, new String[] { Data.DATA1 },
                Data.RAW_CONTACT_ID + "=" + rawId + " AND " + Data.MIMETYPE + "=?",
                new String[] { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE }, null);
        assertTrue(c.moveToFirst());
        assertEquals("Zhang San", c.getString(0));
        c.close();
    }

    /** A rotation while editing keeps the fields, so saving keeps the contact's name and number. */
    @Test
    public void editSurvivesRecreation() {
        DeviceHost.install();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContactsTabTest.addContact("Zhang San", "13800138000");
        long rawId = onlyRawContactId(resolver);
        Intent intent = new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(
                RawContacts.CONTENT_URI, rawId), RuntimeEnvironment.getApplication(),
                ContactEditorActivity.class);
        intent.putExtra("finishActivityOnSaveCompleted", true);

        // recreate() tears down and rebuilds the activity after setup, as a rotation would, and
        // save is then clicked on the rebuilt instance.
        ContactEditorActivity editor = Robolectric.buildActivity(ContactEditorActivity.class, intent)
                .setup().recreate().get();
        ViewGroup content = (ViewGroup) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
        content.getChildAt(3).performClick();

        // Sorting by DATA1 puts digits before letters, so the rows come back in a fixed order:
        // "13800138000" first, then "Zhang San".
        Cursor c = resolver.query(Data.CONTENT_URI, new String[] { Data.DATA1 },
                Data.RAW_CONTACT_ID + "=" + rawId, null, Data.DATA1);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("13800138000", c.getString(0));
        c.moveToNext();
        assertEquals("Zhang San", c.getString(0));
        c.close();
    }
}
