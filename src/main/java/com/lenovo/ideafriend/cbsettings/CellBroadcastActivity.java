/*
 * Builds the settings screen in code for one SIM slot: a switch for receiving cell broadcasts and
 * a text field for the channel list. Both are persisted under keys prefixed with the slot number,
 * so each card keeps its own values. Every change goes through onPreferenceChange, which turns the
 * old channel list off and then applies the new state through that slot's SmsManager.
 * parseChannels turns the comma-separated text into channel numbers.
 */
package com.lenovo.ideafriend.cbsettings;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.telephony.SmsCbMessage;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.util.Log;

import com.lenovo.adapter.IdeafriendMsgAdapter;
import com.lenovo.ideafriend.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Cell broadcast settings of one card (the slot comes in the IdeafriendMsgAdapter.LENOVO_SIM_ID_KEY
 * extra, the card's name as subtitle in "sub_title_name"): whether the card receives cell
 * broadcasts, and on which channels (numbers separated by commas). Each change is handed to the
 * card's SmsManager.
 */
public class CellBroadcastActivity extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener {
    private static final String TAG = "CellBroadcastActivity";
    private static final String KEY_ENABLED = "_pref_key_cell_broadcast";
    private static final String KEY_CHANNELS = "_pref_key_cell_broadcast_channels";

    private int mSlot;
    private SwitchPreference mEnabled;
    private EditTextPreference mChannels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra falls back to slot 0.
        mSlot = getIntent().getIntExtra(IdeafriendMsgAdapter.LENOVO_SIM_ID_KEY, 0);
        String subTitle = getIntent().getStringExtra("sub_title_name");
        if (subTitle != null && getActionBar() != null) {
            getActionBar().setSubtitle(subTitle);
        }
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        mEnabled = new SwitchPreference(this);
        // The slot is prefixed to the key, e.g. slot 1 gives "1_pref_key_cell_broadcast", so two
        // cards never share a stored value.
        mEnabled.setKey(mSlot + KEY_ENABLED);
        mEnabled.setTitle(R.string.cell_broadcast_enable);
        mEnabled.setPersistent(true);
        screen.addPreference(mEnabled);
        mChannels = new EditTextPreference(this);
        mChannels.setKey(mSlot + KEY_CHANNELS);
        mChannels.setTitle(R.string.cell_broadcast_channels);
        mChannels.setPersistent(true);
        screen.addPreference(mChannels);
        setPreferenceScreen(screen);
        // Shows the stored channel text, which is null until the user first saves a list.
        mChannels.setSummary(mChannels.getText());
        // The dependency is resolved by key among the screen's preferences, so the channel field
        // is greyed out while the switch is off.
        mChannels.setDependency(mEnabled.getKey());
        mEnabled.setOnPreferenceChangeListener(this);
        mChannels.setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The listener runs before the new value is stored, so these reads still return the old
        // state; only the changed preference takes newValue.
        boolean enabled = mEnabled.isChecked();
        String channels = mChannels.getText();
        if (preference == mEnabled) {
            enabled = (Boolean) newValue;
        } else {
            channels = (String) newValue;
            mChannels.setSummary(channels);
        }
        // The old channels are turned off first, so that a channel dropped from the list stops.
        apply(false, mChannels.getText());
        // Example: old list "50,60" changed to "60" with the switch on disables 50 and 60, then
        // enables 60 again.
        apply(enabled, channels);
        // Returning true lets the preference store the new value.
        return true;
    }

    private void apply(boolean enable, String channels) {
        List<Integer> list = parseChannels(channels);
        // An empty or unparsable list means there is nothing to send, so no SmsManager is fetched.
        if (list.isEmpty()) {
            return;
        }
        try {
            SmsManager sms = SmsManager.getSmsManagerForSubscriptionId(
                    SubscriptionManager.getSubscriptionId(mSlot));
            for (int channel : list) {
                if (enable) {
                    // Each channel is sent as a one-channel range (start equal to end) in 3GPP
                    // format.
                    sms.enableCellBroadcastRange(channel, channel, SmsCbMessage.MESSAGE_FORMAT_3GPP);
                } else {
                    sms.disableCellBroadcastRange(channel, channel, SmsCbMessage.MESSAGE_FORMAT_3GPP);
                }
            }
        } catch (RuntimeException e) {
            // A failure stops the loop, so later channels in the list are not applied; it is only
            // logged.
            Log.e(TAG, "cell broadcast channels of slot " + mSlot + ": " + e);
        }
    }

    /** "4370, 50" gives [4370, 50]; what is not a number is left out. */
    static List<Integer> parseChannels(String channels) {
        List<Integer> list = new ArrayList<Integer>();
        if (channels == null) {
            return list;
        }
        // An empty string splits into one empty part, which fails to parse and yields an empty
        // list.
        for (String part : channels.split(",")) {
            try {
                list.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException e) {
                Log.w(TAG, "not a channel: " + part);
            }
        }
        return list;
    }
}
