package com.android.phone;

import android.content.Context;
import android.os.Vibrator;
import android.provider.Settings;

/**
 * Stand-in for AOSP Phone's com.android.phone.HapticFeedback (not in the SDK): a short vibration
 * for key presses, given when it is enabled (init) and the system's "haptic feedback" setting is on
 * (checkSystemSetting). Only the members the app calls.
 */
public class HapticFeedback {
    /** Length of a key press vibration, in ms. */
    private static final long DURATION = 20;

    private Context mContext;
    private Vibrator mVibrator;
    private boolean mEnabled;
    private boolean mSettingEnabled;

    public void init(Context context, boolean enabled) {
        mEnabled = enabled;
        if (enabled) {
            mContext = context;
            mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
    }

    /** Reads Settings.System.HAPTIC_FEEDBACK_ENABLED again; call it before vibrate, e.g. in onResume. */
    public void checkSystemSetting() {
        if (!mEnabled) {
            return;
        }
        mSettingEnabled = Settings.System.getInt(mContext.getContentResolver(),
                Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0;
    }

    /** One vibration of the given length in ms (0: the default key press length). */
    public void vibrate(long milliseconds) {
        if (!mEnabled || !mSettingEnabled || mVibrator == null) {
            return;
        }
        mVibrator.vibrate(milliseconds > 0 ? milliseconds : DURATION);
    }
}
