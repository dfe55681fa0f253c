package com.lenovo.ideafriend.contacts.preference;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.lenovo.ideafriend.R;

/**
 * The contact list's display options (sort order, name order).
 */
public class DisplayOptionsPreferenceFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen's entries come from the preference_display_options XML resource.
        addPreferencesFromResource(R.xml.preference_display_options);
    }
}
