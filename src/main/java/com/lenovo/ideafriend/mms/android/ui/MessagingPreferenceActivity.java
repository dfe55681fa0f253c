/*
 * Shows the preferences inflated from more_message_settings and adds one options-menu entry. That
 * entry clears four stored keys, rebuilds the screen and reports RESULT_RESTORED to the activity
 * that started this one.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.mms.android.util.Recycler;

/**
 * The "more settings" of messaging: delivery and read reports, and automatic deletion of old
 * messages. Restoring the defaults returns result 1, on which MmsSettingsPreferenceActivity
 * reloads its own screen.
 */
public class MessagingPreferenceActivity extends PreferenceActivity {
    /**
     * Shared-preference keys for the report switches; restoreDefaultPreferences removes exactly
     * these three plus Recycler.AUTO_DELETE.
     */
    public static final String SMS_DELIVERY_REPORT_MODE = "pref_key_sms_delivery_reports";
    public static final String MMS_DELIVERY_REPORT_MODE = "pref_key_mms_delivery_reports";
    public static final String READ_REPORT_MODE = "pref_key_mms_read_reports";

    /** The result that asks the caller to reload its settings. */
    private static final int RESULT_RESTORED = 1;
    private static final int MENU_RESTORE_DEFAULTS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.more_message_settings);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_RESTORE_DEFAULTS, 0, R.string.restore_default);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_RESTORE_DEFAULTS) {
            restoreDefaultPreferences();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void restoreDefaultPreferences() {
        // apply writes to disk in the background but changes the in-memory preferences at once, so
        // the screen rebuilt below already finds no stored value for the removed keys.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.remove(SMS_DELIVERY_REPORT_MODE).remove(MMS_DELIVERY_REPORT_MODE)
                .remove(READ_REPORT_MODE).remove(Recycler.AUTO_DELETE).apply();
        // The current screen must be dropped first, because addPreferencesFromResource adds into
        // the existing root; without this step every preference would appear twice.
        setPreferenceScreen(null);
        addPreferencesFromResource(R.xml.more_message_settings);
        // The value 1 equals Activity.RESULT_FIRST_USER; the caller receives it once this activity
        // finishes.
        setResult(RESULT_RESTORED);
    }
}
