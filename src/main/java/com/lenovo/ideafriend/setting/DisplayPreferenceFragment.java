package com.lenovo.ideafriend.setting;

import android.preference.PreferenceFragment;

/**
 * Display settings. The number match style is kept under "pref_key_number_match_style" in the
 * default preferences: with the seven-digit style numbers match on their last 7 digits, with the
 * eleven-digit style on the platform's own length (IdeafriendAdapter.MIN_MATCH/updateMinMatch).
 */
public class DisplayPreferenceFragment extends PreferenceFragment {

    /**
     * Values stored under pref_key_number_match_style: 0 matches on the last 7 digits, 1 on the
     * platform's length.
     */
    public static final class NumberMatchStyleType {
        public static final int withSevenType = 0;
        public static final int withElevenType = 1;
    }
}
