package com.LenovoFramework.adapter;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Stand-in for the Lenovo ROM framework's LenovoAdapterEx (vendor feature flags, absent on other
 * devices): a plain voice and SMS phone with none of the ROM's extras but the spam blocker and
 * in-call auto recording (their phone side is the host's); called members only.
 */
public class LenovoAdapterEx {
    public static final boolean DSDA_SUPPORT = false;
    public static final boolean GOOGLE_VOICE_SEARCH_SUPPORT = false;
    public static final boolean IP_DIAL_SUPPORT = false;
    public static final boolean MESSAGE_SUPPORT = true;
    public static final boolean VOICE_SUPPORT = true;
    public static final boolean SHOW_CALLLOG_PHOTO_SUPPORT = true;
    public static final boolean SIP_ADDRESS_SUPPORT = false;
    public static final boolean SMART_CALL_SUPPORT = false;
    public static final boolean SPAMBLOCKER_SUPPORT = true;
    public static final boolean AUTO_CALL_RECORDING_SUPPORT = true;
    public static final boolean TELECOM_DEEP_SUPPORT = false;
    public static final boolean THEME_SUPPORT = false;
    public static final boolean LE_VOICE_SENCE_SUPPORT = false;
    public static final String THEME_NAME = "";
    public static final String UA_PROFILE_URL = "";

    public static String getPlatFormEx() {
        return "MTK";
    }

    public static String getSimCardImsiBySlotId(Context context, int slotId) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
    }

    public static boolean getTDLTEOnlyEnable(Context context) {
        return false;
    }
}
