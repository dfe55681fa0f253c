package com.lenovo.ideafriend.base.activity;

import android.content.Context;
import android.provider.Settings;

/**
 * Feature switches. Each switch is kept in Settings.System under its preference key.
 */
public class FeatureSwitchSettingActivity {
    private static final String PREF_KEY_SMART_CALL_ON = "pref_key_smart_call_on";

    public static boolean isSmartCallOn(Context context) {
        return Settings.System.getInt(context.getContentResolver(), PREF_KEY_SMART_CALL_ON, 0) == 1;
    }
}
