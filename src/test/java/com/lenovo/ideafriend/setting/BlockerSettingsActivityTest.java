/*
 * Exercises the spam blocker settings screen: choosing an intercept mode from a dialog, turning
 * the blocker off, and backing up and restoring the blacklist through a file on shared storage.
 * setUp empties the blacklist and makes AsyncTasks run inline, so their work is done by the time a
 * click returns. The click helper pairs each backup or restore preference tap with a press on the
 * confirm dialog's positive button and a drain of the main looper.
 */
package com.lenovo.ideafriend.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Switch;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.spamblocker.SpamBlockerSuperHelper;
import com.lenovo.ideafriend.spamblocker.provider.SpamBlockerProvider;
import com.lenovo.ideafriend.spamblocker.ui.BlockerBackupRestoreFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import devicehost.DeviceHost;

@RunWith(RobolectricTestRunner.class)
public class BlockerSettingsActivityTest {
    /**
     * Content Uri of the blacklist table, which setUp and the backup tests use to clear and read
     * it.
     */
    private static final Uri BLACKLIST = Uri.withAppendedPath(SpamBlockerProvider.AUTHORITY_URI, "blacklist");

    private Application app;
    private BlockerSettingsActivity activity;

    @Before
    public void setUp() {
        DeviceHost.install();
        app = RuntimeEnvironment.getApplication();
        app.getContentResolver().delete(BLACKLIST, null, null); // the provider's database outlives a test
        // Runnable::run executes each AsyncTask on the calling thread, so background work the
        // screen starts finishes inside the call that started it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Built after the table is cleared and the executor is set, so anything the screen loads
        // on start sees an empty list and runs inline.
        activity = Robolectric.buildActivity(BlockerSettingsActivity.class).setup().get();
    }

    @Test
    public void interceptModeChosenIsStored() {
        activity.findViewById(R.id.settings_mode).performClick();
        // Item 2 is the third entry of the mode dialog, and the same index picks the expected
        // label from blocker_intercept_mode below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);

        // With a default of 0, a missing key fails the assert instead of passing by chance.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("pref_intercept_mode", 0));
        String mode = app.getResources().getStringArray(R.array.blocker_intercept_mode)[2];
        // Matched with contains, so only the label itself needs to appear in the row's text.
        assertTrue(((TextView) activity.findViewById(R.id.settings_mode)).getText().toString().contains(mode));
    }

    @Test
    public void blockerSwitchedOffLetsBlacklistedCallsThrough() {
        // The number is listed before the switch is turned off, so a 0 from the lookup can only
        // come from the switch.
        SpamBlockerSuperHelper.addToBlacklist(app, 2, new ArrayList<String>(Arrays.asList("95555")));
        ((Switch) activity.findViewById(R.id.settings_switch)).setChecked(false);

        Cursor c = app.getContentResolver().query(
                Uri.withAppendedPath(SpamBlockerProvider.AUTHORITY_URI, "call_number/95555"), null, null, null, null);
        try {
            c.moveToFirst();
            // Column 0 of the call_number lookup is the decision; 0 means the call passes.
            assertEquals(0, c.getInt(0));
        } finally {
            c.close();
        }
    }

    @Test
    public void blacklistBackedUpComesBackOnRestore() {
        Environment.getExternalStorageDirectory().mkdirs(); // the phone's shared storage
        SpamBlockerSuperHelper.addToBlacklist(app, 0, new ArrayList<String>(Arrays.asList("95555")));
        BlockerBackupRestoreFragment fragment = (BlockerBackupRestoreFragment)
                activity.getFragmentManager().findFragmentById(R.id.settings_list);

        // Backup writes the file at the root of external storage that the next line checks for.
        click(fragment, "pref_backup");
        assertTrue(new File(Environment.getExternalStorageDirectory(), "IdeaFriend.cfg").exists());
        ContentResolver cr = app.getContentResolver();
        // The table is emptied between backup and restore, so any row found afterwards came from
        // the file.
        cr.delete(BLACKLIST, null, null);
        click(fragment, "pref_restore");

        Cursor c = cr.query(BLACKLIST, new String[] {"number", "block_type"}, null, null, null);
        try {
            // One row whose number and block type both match the entry that was backed up.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("95555", c.getString(0));
            assertEquals(0, c.getInt(1));
        } finally {
            c.close();
        }
    }

    @Test
    public void blacklistEntryWithoutANameIsBackedUp() {
        Environment.getExternalStorageDirectory().mkdirs(); // the phone's shared storage
        ContentValues row = new ContentValues(); // as the security centre lists a number: no name
        row.put("number", "95556");
        row.put("block_type", 1);
        ContentResolver cr = app.getContentResolver();
        // Inserted straight through the provider with only number and block type, so the backup
        // has to handle a row with no name.
        cr.insert(BLACKLIST, row);
        BlockerBackupRestoreFragment fragment = (BlockerBackupRestoreFragment)
                activity.getFragmentManager().findFragmentById(R.id.settings_list);

        click(fragment, "pref_backup");
        cr.delete(BLACKLIST, null, null);
        click(fragment, "pref_restore");

        Cursor c = cr.query(BLACKLIST, new String[] {"number"}, null, null, null);
        try {
            // The nameless entry survived the round trip, so the backup did not skip it.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("95556", c.getString(0));
        } finally {
            c.close();
        }
    }

    /**
     * Taps the preference with the given key, confirms the dialog that the tap opens, and drains
     * the main looper, so the backup or restore is done before the caller checks the result.
     */
    private static void click(BlockerBackupRestoreFragment fragment, String key) {
        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), fragment.findPreference(key));
        // The latest dialog is the confirmation that the preference tap just opened.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the positive button posted to the main thread.
        ShadowLooper.idleMainLooper();
    }
}
