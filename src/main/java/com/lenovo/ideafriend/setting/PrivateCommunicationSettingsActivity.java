/*
 * Builds the private contacts settings on the shared features_settings_layout and hides its mode
 * row and more button. The notification switch reads its state from PrivateSpaceSuperHelper and
 * writes each change on a new background thread. The add button opens the editor. The list
 * fragment is added only on a fresh start.
 */
package com.lenovo.ideafriend.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.lenovo.ideafriend.IdeafriendActionBarActivity;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.privatecommunication.PrivateSpaceSuperHelper;
import com.lenovo.ideafriend.privatecommunication.ui.EditPrivateContactsActivity;
import com.lenovo.ideafriend.privatecommunication.ui.PrivateContactsListFragment;

/**
 * The private contacts settings: the private message notification switch (a private_pref row,
 * present = on) and the list of private numbers with its add button.
 */
public class PrivateCommunicationSettingsActivity extends IdeafriendActionBarActivity {
    /**
     * The same name is used for the initial lookup and for the add and remove calls, so all three
     * refer to one entry.
     */
    private static final String KEY_NOTIFICATION = "pref_private_message_notification";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.features_settings_layout);
        // Application context, declared final so the listener and its worker threads can use it.
        final Context context = getApplicationContext();

        Switch notification = (Switch) findViewById(R.id.settings_switch);
        notification.setText(R.string.private_message_notification);
        // The lookup runs on the main thread during onCreate and sets the state before the
        // listener exists, so no write follows.
        notification.setChecked(PrivateSpaceSuperHelper.isPrivatePrefSupport(context, KEY_NOTIFICATION));
        notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // The add or remove runs off the main thread, on one new thread per toggle;
                // isChecked is final so the Runnable can read it.
                new Thread(new Runnable() {
                    public void run() {
                        if (isChecked) {
                            PrivateSpaceSuperHelper.addToPrivatePref(context, KEY_NOTIFICATION);
                        } else {
                            PrivateSpaceSuperHelper.removeFromPrivatePref(context, KEY_NOTIFICATION);
                        }
                    }
                }).start();
            }
        });
        // This screen has no mode and no second button, so both views are hidden.
        findViewById(R.id.settings_mode).setVisibility(View.GONE);
        findViewById(R.id.settings_more).setVisibility(View.GONE);

        Button add = (Button) findViewById(R.id.settings_add);
        add.setText(R.string.features_add_number);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PrivateCommunicationSettingsActivity.this,
                        EditPrivateContactsActivity.class));
            }
        });

        // Skipped on recreation, where the fragment manager restores the existing list fragment.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.settings_list, new PrivateContactsListFragment()).commit();
        }
    }
}
