/*
 * Drives the group editor screen end to end. save() opens GroupEditorActivity with an insert or
 * edit intent, fills the name field of the dialog fragment tagged "groupEditor", presses OK and
 * then runs, synchronously, the ContactSaveService request that the click queued. group() reads
 * the stored row back so each test can check its title and account type. The started-services list
 * is emptied in setUp so that the first service taken after the click is the save request.
 */
package com.lenovo.ideafriend.contacts.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.Groups;
import android.widget.EditText;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.ContactSaveService;

import devicehost.DeviceHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GroupEditorDialogFragmentTest {

    @Before
    public void setUp() {
        DeviceHost.install();
        // the Application's start-up starts the contacts cache service
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearStartedServices();
    }

    /**
     * Opens the group editor screen with the intent, types the name, presses OK and runs the
     * save service's request; returns the screen.
     */
    private Activity save(Intent intent, String name) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(GroupEditorActivity.class, intent).setup()
                .get();
        // Drains posted work so the dialog fragment is attached and its dialog exists before it is
        // looked up.
        ShadowLooper.idleMainLooper();
        GroupEditorDialogFragment dialog = (GroupEditorDialogFragment) activity
                .getFragmentManager().findFragmentByTag("groupEditor");
        AlertDialog shown = (AlertDialog) dialog.getDialog();
        EditText field = (EditText) shown.findViewById(R.id.group_name_edit_field);
        // A rename first loads the group's current name on a loader thread.
        for (int i = 0; i < 100 && intent.getData() != null && field.getText().length() == 0;
                i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Typing replaces any loaded name; for an insert the loop above never waits, because an
        // ACTION_INSERT intent has no data.
        field.setText(name);
        // The OK click only queues a start of the save service; nothing is written until
        // handleIntent runs it below.
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Relies on setUp having emptied the list, so the next started service is the save
        // request.
        Intent request = shadowOf(activity).getNextStartedService();
        Robolectric.buildIntentService(ContactSaveService.class, request).handleIntent();
        return activity;
    }

    /**
     * Returns the title and account type of the group at the URI; the URI must name an existing
     * row, because the values are read right after moveToFirst.
     */
    private String[] group(Activity activity, Uri uri) {
        Cursor c = activity.getContentResolver().query(uri,
                new String[] {Groups.TITLE, Groups.ACCOUNT_TYPE}, null, null, null);
        c.moveToFirst();
        String[] row = {c.getString(0), c.getString(1)};
        c.close();
        return row;
    }

    @Test
    public void createsGroupInLocalAccountAndCloses() throws InterruptedException {
        Activity activity = save(new Intent(Intent.ACTION_INSERT), "Hiking");
        // Looks up id 1, expecting the created group to be the first group row in this test.
        String[] row = group(activity, ContentUris.withAppendedId(Groups.CONTENT_URI, 1));
        assertEquals("Hiking", row[0]);
        // The intent names no account, so the editor is expected to place the group in the local
        // phone account.
        assertEquals("Local Phone Account", row[1]);
        // After a successful save the screen finishes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void renamesGroupLoadedFromItsUri() throws InterruptedException {
        ContentValues values = new ContentValues();
        values.put(Groups.TITLE, "Old");
        values.put(Groups.ACCOUNT_NAME, "Phone");
        values.put(Groups.ACCOUNT_TYPE, "Local Phone Account");
        Uri uri = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Groups.CONTENT_URI, values);
        // With the group's URI as data, save() waits for the loader to fill in the current title
        // before it overwrites it.
        Activity activity = save(new Intent(Intent.ACTION_EDIT, uri), "New name");
        assertEquals("New name", group(activity, uri)[0]);
    }
}
