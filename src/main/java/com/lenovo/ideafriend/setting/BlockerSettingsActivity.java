/*
 * Builds the blocker settings screen on the same features_settings_layout that the other feature
 * screens use, and repurposes its two buttons as links to the black/white lists and the blocked
 * history. The service switch and the mode dialog save to the default shared preferences with
 * commit(). updateModeView reloads the mode label after each choice. The list area holds a
 * backup-and-restore fragment, which is added only on a fresh start.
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
import com.lenovo.ideafriend.spamblocker.ui.BlackWhiteManageActivity;
import com.lenovo.ideafriend.spamblocker.ui.BlockerBackupRestoreFragment;
import com.lenovo.ideafriend.spamblocker.ui.SpamBlockerMainActivity;

/**
 * The spam blocker's settings: the service switch (pref_anti_spam_service, on by default, read by
 * SpamBlockerSuperHelper), the blocking mode (pref_intercept_mode: 0 blacklist, 1 not in contacts,
 * 2 not in whitelist), the ways to the black/white lists and the blocked history, and the lists'
 * backup and restore (BlockerBackupRestoreFragment).
 */
public class BlockerSettingsActivity extends IdeafriendActionBarActivity {
    /**
     * Read with a true default, unlike the auto-record switch, so the blocker counts as on until
     * the user turns it off.
     */
    private static final String KEY_SERVICE = "pref_anti_spam_service";
    /**
     * Holds the dialog position as an int; 0 is both the default and the first entry.
     */
    private static final String KEY_MODE = "pref_intercept_mode";

    private SharedPreferences mPrefs;
    private TextView mModeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.features_settings_layout);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        Switch serviceSwitch = (Switch) findViewById(R.id.settings_switch);
        serviceSwitch.setText(R.string.blocker_service_switch);
        // Set before the listener is attached, so the initial state is not written back.
        serviceSwitch.setChecked(mPrefs.getBoolean(KEY_SERVICE, true));
        serviceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPrefs.edit().putBoolean(KEY_SERVICE, isChecked).commit();
            }
        });

        mModeView = (TextView) findViewById(R.id.settings_mode);
        mModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(BlockerSettingsActivity.this)
                        .setSingleChoiceItems(R.array.blocker_intercept_mode,
                                mPrefs.getInt(KEY_MODE, 0), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Stores the tapped position directly, so the order of the
                                        // blocker_intercept_mode entries defines what each stored
                                        // number means.
                                        mPrefs.edit().putInt(KEY_MODE, which).commit();
                                        // Refreshes the label before dismissing, so the screen
                                        // shows the new mode as the dialog closes.
                                        updateModeView();
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        });
        // Must come after mModeView is assigned, because updateModeView dereferences it.
        updateModeView();

        Button lists = (Button) findViewById(R.id.settings_add);
        lists.setText(R.string.blocker_black_white_lists);
        lists.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BlockerSettingsActivity.this, BlackWhiteManageActivity.class));
            }
        });
        // settings_more is reused here as the blocked-history button.
        Button history = (Button) findViewById(R.id.settings_more);
        history.setText(R.string.blocker_history);
        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BlockerSettingsActivity.this, SpamBlockerMainActivity.class));
            }
        });

        // Skipped on recreation, where the fragment manager restores the existing fragment.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.settings_list, new BlockerBackupRestoreFragment()).commit();
        }
    }

    /**
     * Unlike the auto-record screen, the mode here changes only the label; no view is shown or
     * hidden.
     */
    private void updateModeView() {
        CharSequence[] modes = getResources().getTextArray(R.array.blocker_intercept_mode);
        int mode = mPrefs.getInt(KEY_MODE, 0);
        // A stored mode outside the array, for example 3 with three entries, leaves the name empty
        // instead of throwing.
        mModeView.setText(getString(R.string.blocker_mode_title,
                (mode >= 0 && mode < modes.length) ? modes[mode] : ""));
    }
}
