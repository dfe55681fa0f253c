package com.lenovo.ideafriend.base.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;

/**
 * The feature switches (text photos, dial sound, Mercury keyboard, smart call) on one screen,
 * and where every screen reads and writes them. Text photo and dial sound choices are app
 * preferences; the dial tone itself is the system's "dtmf_tone"; the Mercury keyboard and smart
 * call switches are system settings, as TouchCloseGuideActivity writes them.
 */
public class FeatureSwitchSettingActivity extends Activity {

    private static final String PREF_KEY_TEXT_PHOTO_ON = "pref_key_text_photo_on";
    private static final String PREF_KEY_TEXT_PHOTO_FOR_ALL_ON = "pref_key_text_photo_for_all_on";
    private static final String PREF_KEY_TEXT_PHOTO_DISPLAY_STYLE = "pref_key_text_photo_display_style";
    private static final String PREF_KEY_DTMF_SOUND_EFFECT = "pref_key_dtmf_sound_effect";
    private static final String PREF_KEY_MERCURY_KEYBOARD_SENSITIVITY = "pref_key_mercury_keyboard_sensitivity";
    /**
     * The Settings.System values are shared with other apps and survive clearing this app's data;
     * the preference keys do not.
     */
    private static final String SYSTEM_KEY_DTMF_TONE = "dtmf_tone";
    /**
     * Despite the pref_ prefix, these two are Settings.System keys; renaming them would lose the
     * stored switch state.
     */
    private static final String SYSTEM_KEY_MERCURY_KEYBOARD_ON = "pref_key_mercury_keyboard_on";
    private static final String SYSTEM_KEY_SMART_CALL_ON = "pref_key_smart_call_on";

    /** Middle of the 0-10 sensitivity scale of the settings slider. */
    private static final int DEFAULT_MERCURY_KEYBOARD_SENSITIVITY = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a first start; after recreation the restored fragment is kept.
        if (savedInstanceState == null) {
            // No feature type: the fragment keeps every entry.
            getFragmentManager().beginTransaction().replace(android.R.id.content,
                    new FeatureSettingPreferenceFragment(-1)).commit();
        }
    }

    public static boolean isTextPhotoOn(Context context) {
        // Defaults when nothing is stored: text photos on, for all off, style 0, sound effect 0,
        // sensitivity 5.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_KEY_TEXT_PHOTO_ON, true);
    }

    public static void setTextPhotoOn(Context context, boolean on) {
        // apply() writes to disk in the background, but a read right after already sees the new
        // value from memory.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_KEY_TEXT_PHOTO_ON, on).apply();
    }

    public static boolean isTextPhotoForAllOn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_KEY_TEXT_PHOTO_FOR_ALL_ON, false);
    }

    public static void setTextPhotoForAllOnValue(Context context, boolean on) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_KEY_TEXT_PHOTO_FOR_ALL_ON, on).apply();
    }

    /** Index into R.array.photo_display_settings_styles. */
    public static int getTextPhotoDisplayStyleIndex(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_KEY_TEXT_PHOTO_DISPLAY_STYLE, 0);
    }

    public static void setTextPhotoDisplaySettingsStyleIndex(Context context, int index) {
        // The index is stored unchecked, so callers must keep it within the array's length.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREF_KEY_TEXT_PHOTO_DISPLAY_STYLE, index).apply();
    }

    /** Index into R.array.sound_effect_list: 0 the standard tones, 1 and 2 the recorded ones (KeyboardTone). */
    public static int getDtmfSoundEffectIndex(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_KEY_DTMF_SOUND_EFFECT, 0);
    }

    public static void setDtmfSoundEffectIndex(Context context, int index) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREF_KEY_DTMF_SOUND_EFFECT, index).apply();
    }

    /** The system's dial pad tone switch; unset counts as on. */
    public static boolean isDTMFOn(Context context) {
        // Only a stored 1 counts as on; any other number reads as off.
        return Settings.System.getInt(context.getContentResolver(), SYSTEM_KEY_DTMF_TONE, 1) == 1;
    }

    public static boolean isMercuryKeyboardOn(Context context) {
        return Settings.System.getInt(context.getContentResolver(), SYSTEM_KEY_MERCURY_KEYBOARD_ON, 0) == 1;
    }

    public static void setMercuryKeyboardOn(Context context, boolean on) {
        // Writing Settings.System needs the WRITE_SETTINGS permission; without it putInt throws.
        Settings.System.putInt(context.getContentResolver(), SYSTEM_KEY_MERCURY_KEYBOARD_ON, on ? 1 : 0);
    }

    /** 0 (least) to 10 (most sensitive). */
    public static int getMercuryKeyboardSensitivity(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_KEY_MERCURY_KEYBOARD_SENSITIVITY,
                DEFAULT_MERCURY_KEYBOARD_SENSITIVITY);
    }

    public static void setMercuryKeyboardSensitivity(Context context, int sensitivity) {
        // No range check: a value outside 0-10 is stored as given.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREF_KEY_MERCURY_KEYBOARD_SENSITIVITY,
                sensitivity).apply();
    }

    public static boolean isSmartCallOn(Context context) {
        return Settings.System.getInt(context.getContentResolver(), SYSTEM_KEY_SMART_CALL_ON, 0) == 1;
    }

    public static void setSmartCallOn(Context context, boolean on) {
        Settings.System.putInt(context.getContentResolver(), SYSTEM_KEY_SMART_CALL_ON, on ? 1 : 0);
    }
}
