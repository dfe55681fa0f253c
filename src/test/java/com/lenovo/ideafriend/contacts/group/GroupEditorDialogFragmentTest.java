package com.lenovo.ideafriend.contacts.group;

import static org.junit.Assert.assertEquals;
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
    private Activity mActivity;

    @Before
    public void setUp() {
        DeviceHost.install();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Types the name into the shown dialog, presses OK and runs the save service's request. */
    private void save(GroupEditorDialogFragment dialog, String name, boolean waitForOldName)
            throws InterruptedException {
        dialog.show(mActivity.getFragmentManager(), "edit");
        mActivity.getFragmentManager().executePendingTransactions();
        AlertDialog shown = (AlertDialog) dialog.getDialog();
        EditText field = (EditText) shown.findViewById(R.id.group_name_edit_field);
        // A rename first loads the group's current name on a loader thread.
        for (int i = 0; i < 100 && waitForOldName && field.getText().length() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        field.setText(name);
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent request = shadowOf(mActivity).getNextStartedService();
        Robolectric.buildIntentService(ContactSaveService.class, request).handleIntent();
    }

    private String[] group(Uri uri) {
        Cursor c = mActivity.getContentResolver().query(uri,
                new String[] {Groups.TITLE, Groups.ACCOUNT_TYPE}, null, null, null);
        c.moveToFirst();
        String[] row = {c.getString(0), c.getString(1)};
        c.close();
        return row;
    }

    @Test
    public void createsGroupInLocalAccount() throws InterruptedException {
        save(GroupEditorDialogFragment.newInstance("New", Intent.ACTION_INSERT, null, null),
                "Hiking", false);
        assertEquals("Hiking", group(ContentUris.withAppendedId(Groups.CONTENT_URI, 1))[0]);
        assertEquals("Local Phone Account",
                group(ContentUris.withAppendedId(Groups.CONTENT_URI, 1))[1]);
    }

    @Test
    public void renamesGroupLoadedFromItsUri() throws InterruptedException {
        ContentValues values = new ContentValues();
        values.put(Groups.TITLE, "Old");
        values.put(Groups.ACCOUNT_NAME, "Phone");
        values.put(Groups.ACCOUNT_TYPE, "Local Phone Account");
        Uri uri = mActivity.getContentResolver().insert(Groups.CONTENT_URI, values);
        GroupEditorDialogFragment dialog =
                GroupEditorDialogFragment.newInstance("Rename", Intent.ACTION_EDIT, uri, null);
        save(dialog, "New name", true);
        assertEquals("New name", group(uri)[0]);
    }
}
