package com.lenovo.ideafriend.call.common;

import android.content.Context;
import android.content.Intent;

import com.lenovo.adapter.IdeafriendAdapter;
import com.zenderen.antiInterface.LenovoSecure;

/**
 * The phone's call features and constants for the dialer and the call log, as the platform
 * adapter (IdeafriendAdapter) gives them, and the security app's (com.lenovo.safecenter) blacklist.
 */
public class CallAdapter {
    /* Read first, so that IdeafriendAdapter has filled its Intents when the extras below are read. */
    public static final boolean DUALCARD_SUPPORT = IdeafriendAdapter.DUALCARD_SUPPORT;
    public static final boolean VIDEO_CALL_SUPPORT = IdeafriendAdapter.VIDEO_CALL_SUPPORT;
    public static final long DEFAULT_SIM_SETTING_ALWAYS_ASK = IdeafriendAdapter.DEFAULT_SIM_SETTING_ALWAYS_ASK;
    public static final long VOICE_CALL_SIM_SETTING_INTERNET = IdeafriendAdapter.VOICE_CALL_SIM_SETTING_INTERNET;
    /** Whether the platform tells the default SIM for voice calls (off on CT). */
    public static boolean bGVCSSExisted = IdeafriendAdapter.bGVCSSExisted;

    /**
     * Like the fields above, copied once when this class loads; later changes in IdeafriendAdapter
     * are not seen here.
     */
    public static final String EXTRA_SLOT_ID = IdeafriendAdapter.Intents.EXTRA_CALL_SLOT_ID;
    public static final String EXTRA_FORCE_SLOT_ID = IdeafriendAdapter.Intents.EXTRA_CALL_FORCE_SLOT;
    public static final String EXTRA_IS_IP_DIAL = IdeafriendAdapter.Intents.EXTRA_CALL_IS_IP_CALL;
    public static final String EXTRA_IS_VIDEO_CALL = IdeafriendAdapter.Intents.EXTRA_CALL_IS_VIDEO_CALL;

    public static final IdeafriendAdapter.Platform MTK = IdeafriendAdapter.Platform.MTK;
    public static final IdeafriendAdapter.Operaters CMCC = IdeafriendAdapter.Operaters.CMCC;

    public static IdeafriendAdapter.Platform getPlatform() {
        return IdeafriendAdapter.getPlatForm();
    }

    public static IdeafriendAdapter.Operaters getOperator() {
        return IdeafriendAdapter.getOperator();
    }

    public static int getVoiceCallSimSetting(Context context) {
        return IdeafriendAdapter.getVoiceCallSimSetting(context);
    }

    public static int getSmsSimSetting(Context context) {
        // The setting comes back as a long and is narrowed to int.
        return (int) IdeafriendAdapter.getSmsSimSetting(context.getContentResolver());
    }

    /** Opens the phone's call settings. */
    public static Intent getCallSettingsIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(IdeafriendAdapter.Intents.PHONE_PACKAGE,
                IdeafriendAdapter.Intents.CALL_SETTINGS_CLASS_NAME);
        // NEW_TASK lets this be started from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static boolean isLocalBlack(Context context, int type, String number) {
        // The argument order differs between these calls: isExistInBlack and delFromBlack take the
        // number before the type, insertToBlack the type first.
        return LenovoSecure.isExistInBlack(context, number, type);
    }

    public static boolean insertLocalBlack(Context context, int type, String number) {
        // Any result other than FAILED counts as inserted.
        return LenovoSecure.insertToBlack(context, type, number) != LenovoSecure.FAILED;
    }

    public static boolean delLocalBlack(Context context, int type, String number) {
        // type is not used; the entry is removed by number alone.
        return LenovoSecure.delFromBlack(context, number);
    }

    /**
     * Opens the settings where the main card (the SIM calls and messages go out on) is chosen:
     * the phone's call settings.
     */
    public static Intent getMainCallSettingsIntent() {
        return getCallSettingsIntent();
    }
}
