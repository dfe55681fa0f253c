/*
 * Builds the auto-record settings screen on the shared features_settings_layout. It binds the
 * layout's switch, mode row, add button and list container to this feature and hides the unused
 * more button. The switch and the mode dialog write straight into the default shared preferences.
 * updateModeView re-reads the stored mode, so the label and the list's visibility follow each
 * choice. The number list itself lives in a fragment that is placed into settings_list only on a
 * fresh start.
 */
package com.lenovo.ideafriend.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.lenovo.ideafriend.IdeafriendActionBarActivity;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.autorecord.ui.AutoRecordContactsListFragment;
import com.lenovo.ideafriend.autorecord.ui.EditAutoRecordContactsActivity;

/**
 * The automatic call recording settings: the service switch (pref_auto_record_service, off by
 * default), the mode (pref_auto_record_mode: 0 all, 1 contacts, 2 non-contacts, 3 the list, the
 * default; read by AutoRecordSuperHelper) and the list of numbers with its add button.
 */
public class AutoRecordSettingsActivity extends IdeafriendActionBarActivity {
    /**
     * Changing this key string leaves earlier stored values unread, so the switch falls back to
     * its false default.
     */
    private static final String KEY_SERVICE = "pref_auto_record_service";
    private static final String KEY_MODE = "pref_auto_record_mode";
    /**
     * Position of the list entry in the auto_record_mode array; it is both the default mode and
     * the only mode that shows the add button and the number list.
     */
    private static final int MODE_LIST = 3;

    /**
     * Default shared preferences, fetched once in onCreate before any listener or updateModeView
     * reads them.
     */
    private SharedPreferences mPrefs;
    /**
     * Kept as a field because updateModeView, also called from the dialog callback, rewrites this
     * label after every choice.
     */
    private TextView mModeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.features_settings_layout);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        Switch serviceSwitch = (Switch) findViewById(R.id.settings_switch);
        serviceSwitch.setText(R.string.auto_record_service_switch);
        // Shows the stored state before the listener is attached, so this initial setChecked
        // writes nothing back.
        serviceSwitch.setChecked(mPrefs.getBoolean(KEY_SERVICE, false));
        serviceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit() writes synchronously, so each toggle is stored before the callback
                // returns.
                mPrefs.edit().putBoolean(KEY_SERVICE, isChecked).commit();
            }
        });

        mModeView = (TextView) findViewById(R.id.settings_mode);
        mModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(AutoRecordSettingsActivity.this)
                        .setSingleChoiceItems(R.array.auto_record_mode,
                                mPrefs.getInt(KEY_MODE, MODE_LIST), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // which is the tapped item's position in auto_record_mode
                                        // and is stored as the mode number; for example, tapping
                                        // the first item stores 0, and the refresh below then
                                        // hides the list.
                                        mPrefs.edit().putInt(KEY_MODE, which).commit();
                                        updateModeView();
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        });
        // The layout's second button has no role on this screen.
        findViewById(R.id.settings_more).setVisibility(View.GONE);

        Button add = (Button) findViewById(R.id.settings_add);
        add.setText(R.string.features_add_number);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AutoRecordSettingsActivity.this,
                        EditAutoRecordContactsActivity.class));
            }
        });

        // On recreation the fragment manager restores the existing list fragment; replacing it
        // again would discard its state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.settings_list, new AutoRecordContactsListFragment()).commit();
        }
        // Runs after mModeView is bound and the list container is set up, so the first layout
        // already shows or hides the list for the stored mode.
        updateModeView();
    }

    /** The number list and its add button matter only in the list mode. */
    private void updateModeView() {
        CharSequence[] modes = getResources().getTextArray(R.array.auto_record_mode);
        int mode = mPrefs.getInt(KEY_MODE, MODE_LIST);
        mModeView.setText(getString(R.string.auto_record_mode_title,
                (mode >= 0 && mode < modes.length) ? modes[mode] : ""));
        int visibility = mode == MODE_LIST ? View.VISIBLE : View.GONE;
        findViewById(R.id.settings_add).setVisibility(visibility);
        findViewById(R.id.settings_list).setVisibility(visibility);
    }
}
