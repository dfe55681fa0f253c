/*
 * Walks from the contact and dial settings screen into its IP call settings and edits the mobile
 * prefix through a dialog. The first activity's start request is replayed to build a second
 * instance of the same activity class, and its IpCallPreferenceFragment is looked up. The test
 * checks the preference summary before and after the edit, and the value stored in the
 * ip_dial_settings preferences file.
 */
package com.lenovo.ideafriend.infocenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.setting.ContactAndDialSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import devicehost.DeviceHost;

@RunWith(RobolectricTestRunner.class)
public class IpCallPreferenceFragmentTest {

    @Test
    public void mobilePrefixEditedInTheDialogIsStored() {
        DeviceHost.install();
        ContactAndDialSettingActivity settings =
                Robolectric.buildActivity(ContactAndDialSettingActivity.class).setup().get();
        // The started intent is captured rather than launched, and it is used to build the second
        // activity.
        settings.startIpCallSettingActivity();
        Intent sub = shadowOf(settings).getNextStartedActivity();

        ContactAndDialSettingActivity ipCall =
                Robolectric.buildActivity(ContactAndDialSettingActivity.class, sub).setup().get();
        // Lets pending fragment transactions commit so the fragment can be found.
        ShadowLooper.idleMainLooper();
        IpCallPreferenceFragment fragment = null;
        // Keeps the last matching fragment. If none matches, fragment stays null and the next
        // assertion throws.
        for (android.app.Fragment f : ipCall.getFragmentManager().getFragments()) {
            if (f instanceof IpCallPreferenceFragment) {
                fragment = (IpCallPreferenceFragment) f;
            }
        }
        // Before any edit, the summary shows the default mobile prefix.
        assertEquals("17951", fragment.findPreference("pref_info_cm").getSummary());

        // Clicking the preference opens an alert dialog with the prefix edit field.
        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), fragment.findPreference("pref_info_cm"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.info_ip_ev)).setText("12593");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so work posted by the positive button finishes before the checks.
        ShadowLooper.idleMainLooper();

        // The new prefix is written to the preferences file under the mobile key and also shown as
        // the summary.
        assertEquals("12593", RuntimeEnvironment.getApplication()
                .getSharedPreferences("ip_dial_settings", Context.MODE_PRIVATE).getString("ip_setting_num_cm", null));
        assertEquals("12593", fragment.findPreference("pref_info_cm").getSummary());
    }
}
