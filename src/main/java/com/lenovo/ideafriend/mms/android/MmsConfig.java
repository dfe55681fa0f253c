package com.lenovo.ideafriend.mms.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Telephony;

/**
 * Messaging settings read by the screens: view mode, the SIM chosen for sending, recipient
 * limits and the default-SMS state.
 */
public class MmsConfig {
    private static final String TAG = "MmsConfig";

    /** Preference of the message view mode (MmsSettingsPreferenceActivity.MESSAGE_VIEW_MODE). */
    private static final String MESSAGE_VIEW_MODE = "pref_key_message_view_mode";
    /** The view-mode value that shows the messages by folder (inbox, outbox, draft, sent); "0" is by thread. */
    public static final String VIEW_MODE_FOLDER = "1";
    /** Preference that keeps the SIM chosen for sending. */
    private static final String SIM_CARD_INFO = "pref_key_sim_card_info";
    /** Set once the user dismissed the "make it the default SMS app" banner. */
    private static final String SMS_PROMO_DISMISSED = "sms_promo_dismissed";

    /** EVDO dual-talk phones: none of the supported devices. */
    public static boolean bIsEvdoDTSupport = false;

    /**
     * Integer.MAX_VALUE stands for no recipient limit.
     */
    private static int sSmsRecipientLimit = Integer.MAX_VALUE;
    private static String sEmailGateway = null;
    private static boolean sAllowAttachAudio = true;
    private static boolean sAliasEnabled = false;
    private static int sAliasRuleMinChars = 2;
    private static int sAliasRuleMaxChars = 48;

    private static Context sContext;

    private MmsConfig() {
    }

    public static void init(Context context) {
        // The application context is kept so that no activity is held past its life.
        sContext = context.getApplicationContext();
    }

    /**
     * Before init this falls back to the Application, so it must not be called before
     * MmsApp.onCreate has run.
     */
    private static SharedPreferences prefs() {
        Context context = sContext;
        if (context == null) {
            context = MmsApp.getApplication();
        }
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Two panes (list and thread side by side) only on large screens. */
    public static boolean isUseTwoPane() {
        Context context = sContext != null ? sContext : MmsApp.getApplication();
        if (context == null) {
            return false;
        }
        // Masking keeps only the size bits (small, normal, large, xlarge, in rising order). Only
        // xlarge screens get two panes, so large screens get one.
        int layout = context.getResources().getConfiguration().screenLayout
                & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK;
        return layout >= android.content.res.Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /** True when the user chose the folder view mode in the settings. */
    public static boolean getMmsDirMode() {
        // An unset preference reads "0", the thread view. Any value other than "1" also counts as
        // thread view.
        return VIEW_MODE_FOLDER.equals(prefs().getString(MESSAGE_VIEW_MODE, "0"));
    }

    /** The messaging home is the tab activity (MmsMainActivity, alias MmsActivity). */
    public static boolean isUseTabActivityAsMain() {
        return true;
    }

    public static int getSimCardInfo() {
        return prefs().getInt(SIM_CARD_INFO, 0);
    }

    public static void setSimCardInfo(int index) {
        // apply() writes to disk in the background, but a getSimCardInfo right after already sees
        // the new value.
        prefs().edit().putInt(SIM_CARD_INFO, index).apply();
    }

    /** Keeps the SIM choice under the caller's own preference name. */
    public static void setSimCardInfoPreference(int index, String preference) {
        // Without a name of its own, the choice goes to the shared SIM key.
        if (preference == null) {
            setSimCardInfo(index);
            return;
        }
        prefs().edit().putInt(preference, index).apply();
    }

    public static boolean getAllowAttachAudio() {
        return sAllowAttachAudio;
    }

    /** Threads can be pinned to the top of the list (threads.settotop). */
    public static boolean isSetConversationTopSupported() {
        return true;
    }

    public static int getSmsRecipientLimit() {
        return sSmsRecipientLimit;
    }

    public static String getEmailGateway() {
        return sEmailGateway;
    }

    /** An alias is a name of letters, digits and dots, used only where aliases are enabled. */
    public static boolean isAlias(String string) {
        // While aliases are disabled every string is rejected.
        if (!sAliasEnabled || string == null) {
            return false;
        }
        int len = string.length();
        // A length of 2 to 48 is accepted. A letter must come first, then letters, digits or dots:
        // "a.b" passes, "1ab" and "a-b" fail.
        if (len < sAliasRuleMinChars || len > sAliasRuleMaxChars) {
            return false;
        }
        if (!Character.isLetter(string.charAt(0))) {
            return false;
        }
        for (int i = 1; i < len; i++) {
            char c = string.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '.')) {
                return false;
            }
        }
        return true;
    }

    /** Messages can be written only while this app is the default SMS app. */
    public static boolean isSmsEnabled(Context context) {
        // There is no default package when none is set, and that counts as not enabled.
        String defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(context);
        return defaultSmsApp != null && defaultSmsApp.equals(context.getPackageName());
    }

    public static boolean isSmsPromoDismissed(Context context) {
        // Uses the given context rather than sContext, so it also works before init.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(SMS_PROMO_DISMISSED, false);
    }
}
