/*
 * Hosts FeatureSettingPreferenceFragment for a single feature. actionShow starts the activity with
 * the feature's number under EXTRA_FEATURE_TYPE, and onCreate builds the fragment from that extra.
 */
package com.lenovo.ideafriend.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * One feature's settings (FeatureSettingPreferenceFragment), the feature given by the
 * EXTRA_FEATURE_TYPE extra, one of FeatureSettingType.
 */
public class FeatureSettingPreferenceActivity extends Activity {

    public static final String EXTRA_FEATURE_TYPE = "feature_type";

    /**
     * The values carried by EXTRA_FEATURE_TYPE; FeatureSwitchSettingActivity passes -1, which is
     * none of them, to get every entry.
     */
    public static final class FeatureSettingType {
        public static final int textPhoto = 0;
        public static final int dialSound = 1;
        public static final int mercuryKeyboard = 2;
    }

    public static void actionShow(Context context, int featureType) {
        context.startActivity(new Intent(context, FeatureSettingPreferenceActivity.class)
                .putExtra(EXTRA_FEATURE_TYPE, featureType));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and a new one would replace it and lose its restored state.
        if (savedInstanceState == null) {
            // A missing extra falls back to textPhoto (0).
            getFragmentManager().beginTransaction().replace(android.R.id.content,
                    new FeatureSettingPreferenceFragment(
                            getIntent().getIntExtra(EXTRA_FEATURE_TYPE, FeatureSettingType.textPhoto)))
                    .commit();
        }
    }
}
