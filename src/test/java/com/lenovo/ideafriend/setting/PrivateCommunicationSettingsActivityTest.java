/*
 * Drives the private communication settings screen and the edit screen that its add button opens.
 * The add helper clicks add, pauses and stops settings as a real switch of screens would, and
 * builds the edit screen from the captured intent. It then types a name and number and selects
 * save. The first test saves a number and resumes settings to see it listed. It then saves the
 * same number under another name and expects the edit screen to stay open with a repetition toast.
 * The second test turns the notification switch on and polls until the stored private pref reports
 * it.
 */
package com.lenovo.ideafriend.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.privatecommunication.PrivateSpaceSuperHelper;
import com.lenovo.ideafriend.privatecommunication.provider.PrivateSpaceProvider;
import com.lenovo.ideafriend.privatecommunication.ui.EditPrivateContactsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import devicehost.DeviceHost;

@RunWith(RobolectricTestRunner.class)
public class PrivateCommunicationSettingsActivityTest {

    @Test
    public void savedNumberIsListedAndRefusedTheSecondTime() {
        DeviceHost.install();
        // the provider's database (its helper is a singleton) outlives a test
        RuntimeEnvironment.getApplication().getContentResolver().delete(
                Uri.withAppendedPath(PrivateSpaceProvider.AUTHORITY_URI, "private_person"), null, null);
        // AsyncTasks run inline, so list loading and saving finish within the calls that start
        // them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<PrivateCommunicationSettingsActivity> settings =
                Robolectric.buildActivity(PrivateCommunicationSettingsActivity.class).setup();

        // A finishing edit screen means the first save of this number was accepted.
        EditPrivateContactsActivity edit = add(settings, "Wei Hua", "13700137000");
        assertTrue(edit.isFinishing());
        // Brings settings back to the front as returning from the edit screen would, so its list
        // can show the new row.
        settings.restart().start().resume();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) settings.get().findViewById(android.R.id.list);
        // One entry: the number saved by the first add.
        assertEquals(1, list.getAdapter().getCount());
        // An off-screen ListView has no child views until it is measured and laid out; 480x800
        // gives the first row room.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("Wei Hua", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());

        // The same number as before, under a different name.
        edit = add(settings, "Wei", "13700137000");
        // The edit screen stays open and the latest toast is the repetition message, which shows
        // the duplicate number was refused.
        assertFalse(edit.isFinishing());
        assertEquals(edit.getString(R.string.private_number_repition), ShadowToast.getTextOfLatestToast());
    }

    /** The add button opens the edit screen, where a name and number are typed and saved. */
    private static EditPrivateContactsActivity add(
            ActivityController<PrivateCommunicationSettingsActivity> settings, String name, String number) {
        settings.get().findViewById(R.id.settings_add).performClick();
        // The click only records the intent; the edit screen is built from it below.
        Intent next = shadowOf(settings.get()).getNextStartedActivity();
        // Settings is paused and stopped first, so the caller's later restart() begins from a
        // stopped activity.
        settings.pause().stop();
        EditPrivateContactsActivity edit =
                Robolectric.buildActivity(EditPrivateContactsActivity.class, next).setup().get();
        ((EditText) edit.findViewById(R.id.edt_name)).setText(name);
        ((EditText) edit.findViewById(R.id.edt_number)).setText(number);
        // Calls the menu handler directly with a fake save item; no menu is inflated.
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        // Drains posted work, such as the finish or the toast, before the caller checks it.
        ShadowLooper.idleMainLooper();
        return edit;
    }

    @Test
    public void notificationSwitchStoresThePrivatePref() throws Exception {
        DeviceHost.install();
        PrivateCommunicationSettingsActivity activity =
                Robolectric.buildActivity(PrivateCommunicationSettingsActivity.class).setup().get();

        ((Switch) activity.findViewById(R.id.settings_switch)).setChecked(true);
        // The store may land after setChecked returns, so the pref is polled every 20 ms for up to
        // 5 seconds instead of being checked once.
        long end = System.currentTimeMillis() + 5000;
        while (!PrivateSpaceSuperHelper.isPrivatePrefSupport(activity, "pref_private_message_notification")
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Asserted once more after the loop, so a timeout fails the test instead of falling
        // through.
        assertTrue(PrivateSpaceSuperHelper.isPrivatePrefSupport(activity, "pref_private_message_notification"));
    }
}
