package com.LenovoFramework.adapter.mms;

import android.app.ActivityThread;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

/**
 * Stand-in for the Lenovo ROM framework's LenovoSystemAdapter (absent on other devices): setting
 * names and SIM indicator states of a plain single-SIM phone, which keeps WAP push messages (the
 * device's wappush provider). Called members only.
 */
public class LenovoSystemAdapter {
    public static final boolean LENOVO_MSG_FOLDERVIEW_SUPPORT = false;
    public static final boolean LENOVO_WAPPUSH_SUPPORT = true;
    public static final boolean LENOVO_DRM_SUPPORT = false;
    public static final boolean LENOVO_SEND_RR_SUPPORT = false;
    public static final boolean LENOVO_NEWMSG_TURNON_BACKLIGHT_SUPPORT = false;
    public static final boolean LENOVO_SIM_SLOT_IND_WG_G = false;
    public static final boolean LENOVO_SIM_SLOT_IND_1_2 = false;

    public static final String SMS_SIM_SETTING = "sms_sim_setting";
    public static final String GPRS_CONNECTION_SETTING = "gprs_connection_setting";
    public static final int GPRS_CONNECTION_SETTING_DEFAULT = 1;
    public static final String GPRS_CONNECTION_SIM_SETTING = "gprs_connection_sim_setting";
    public static final long GPRS_CONNECTION_SIM_SETTING_NEVER = 0;
    public static final long DEFAULT_SIM_SETTING_ALWAYS_ASK = -1;
    public static final long DEFAULT_SIM_SETTING_AUTO = -3;
    public static final long DEFAULT_SIM_NOT_SET = -5;
    public static final int LENOVO_SIM_1 = 0;
    public static final int LENOVO_SIM_2 = 1;
    public static final String LENOVO_SIM_ID_KEY = "simId";
    public static final String LENOVO_MULTI_SIM_ID_KEY = "multi_sim_id";
    public static final String REASON_NO_SUCH_PDP = "noSuchPdp";
    public static final String SIM_SETTINGS_INFO_CHANGED = "android.intent.action.SIM_SETTING_INFO_CHANGED";

    public static final int SIM_INDICATOR_UNKNOWN = -1;
    public static final int SIM_INDICATOR_ABSENT = 0;
    public static final int SIM_INDICATOR_RADIOOFF = 1;
    public static final int SIM_INDICATOR_LOCKED = 2;
    public static final int SIM_INDICATOR_INVALID = 3;
    public static final int SIM_INDICATOR_SEARCHING = 4;
    public static final int SIM_INDICATOR_NORMAL = 5;
    public static final int SIM_INDICATOR_ROAMING = 6;
    public static final int SIM_INDICATOR_CONNECTED = 7;
    public static final int SIM_INDICATOR_ROAMINGCONNECTED = 8;

    public static int getSimIndicatorState(int slotId) {
        TelephonyManager tm = (TelephonyManager) ActivityThread.currentApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        switch (tm.getSimState(slotId)) {
        case TelephonyManager.SIM_STATE_ABSENT:
            return SIM_INDICATOR_ABSENT;
        case TelephonyManager.SIM_STATE_PIN_REQUIRED:
        case TelephonyManager.SIM_STATE_PUK_REQUIRED:
        case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
            return SIM_INDICATOR_LOCKED;
        case TelephonyManager.SIM_STATE_READY:
            return tm.isNetworkRoaming() ? SIM_INDICATOR_ROAMING : SIM_INDICATOR_NORMAL;
        default:
            return SIM_INDICATOR_UNKNOWN;
        }
    }

    public static int getDataState(TelephonyManager tm, int slotId) {
        return tm.getDataState();
    }

    public static boolean isTestIccCard(ITelephony phone) {
        return false;
    }
}
