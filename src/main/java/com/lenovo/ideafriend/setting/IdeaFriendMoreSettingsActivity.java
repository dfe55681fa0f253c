/*
 * Hosts the settings fragment inside the action bar activity and exposes the start methods that
 * the fragment calls for rows that open other screens. Class-named targets go through
 * startInternal, which sets the intent's component with StaticUtility before launching. Feature
 * sub-settings go through FeatureSettingPreferenceActivity, and the phone's call settings through
 * CallAdapter. Display options open by launching ContactAndDialSettingActivity with its display
 * fragment.
 */
package com.lenovo.ideafriend.setting;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.lenovo.ideafriend.IdeafriendActionBarActivity;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.StaticUtility;
import com.lenovo.ideafriend.base.activity.FeatureSettingPreferenceActivity;
import com.lenovo.ideafriend.call.activities.SpeedDialGridManageActivity;
import com.lenovo.ideafriend.call.common.CallAdapter;

/**
 * The toolbar version's settings (IdeaFriendMoreSettingsFragment). The fragment's rows that open
 * another screen call the start*() methods here; they open the same screens as
 * ContactAndDialSettingActivity's.
 */
public class IdeaFriendMoreSettingsActivity extends IdeafriendActionBarActivity {

    /**
     * Resolved within this app's package by setClassName(Context, String).
     */
    private static final String IMPORT_EXPORT_ACTIVITY =
            "com.lenovo.ideafriend.contacts.activities.ContactImportExportListActivity";
    private static final String CONTACTS_PREFERENCE_ACTIVITY =
            "com.lenovo.ideafriend.contacts.preference.ContactsPreferenceActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start; after recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content,
                    new IdeaFriendMoreSettingsFragment()).commit();
        }
    }

    private void startInternal(Intent intent) {
        StaticUtility.setActivityIntentInternalComponent(this, intent);
        startActivity(intent);
    }

    public void startContactImportExportActivity() {
        startInternal(new Intent().setClassName(this, IMPORT_EXPORT_ACTIVITY));
    }

    /** The display options, shown by ContactAndDialSettingActivity's display fragment. */
    public void startContactDisplayOptionActivity() {
        Intent intent = new Intent(this, ContactAndDialSettingActivity.class);
        // The fragment name must pass ContactAndDialSettingActivity.isValidFragment, which lists
        // DisplayPreferenceFragment.
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, DisplayPreferenceFragment.class.getName());
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_TITLE, R.string.more_display_setting_title);
        // Opens straight on the fragment, with no header list.
        intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        startInternal(intent);
    }

    public void startContactMoreSettingActivity() {
        startInternal(new Intent().setClassName(this, CONTACTS_PREFERENCE_ACTIVITY));
    }

    public void startDialerSoundActivity() {
        FeatureSettingPreferenceActivity.actionShow(this,
                FeatureSettingPreferenceActivity.FeatureSettingType.dialSound);
    }

    public void startMercuryKeyboardActivity() {
        FeatureSettingPreferenceActivity.actionShow(this,
                FeatureSettingPreferenceActivity.FeatureSettingType.mercuryKeyboard);
    }

    /** The phone's own call settings. */
    public void startCallSettingActivity() {
        startActivity(CallAdapter.getCallSettingsIntent());
    }

    public void startSpeedDialActivity() {
        // A class-literal target, still passed through startInternal like the string-named
        // screens.
        startInternal(new Intent(this, SpeedDialGridManageActivity.class));
    }
}
