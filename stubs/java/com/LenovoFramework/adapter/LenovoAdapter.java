package com.LenovoFramework.adapter;

import android.app.ActivityThread;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Stand-in for the Lenovo ROM framework's LenovoAdapter (vendor framework, absent on other
 * devices). It answers as a plain single-SIM MediaTek phone (the device stand-in's telephony
 * provider is MediaTek's, with WAP push and cell broadcast) from the SDK's TelephonyManager; called
 * members only.
 */
public class LenovoAdapter {
    public enum Platform { MTK, QUALCOMM, INTEL }
    public enum Operaters { CMCC, CU, CT, OPEN, OVERSEA }
    public enum CardType { SIM, USIM, UIM, UNKNOWN }

    public static final boolean DUALCARD_SUPPORT = false;
    public static final boolean VIDEO_CALL_SUPPORT = false;
    public static final boolean SUPPORT_VIP_GROUP = false;
    public static final String LENOVO_PROJECT_NAME_STR = Build.PRODUCT;
    public static final int DUAL_SIM_MODE_SETTING_DEFAULT = 3;
    public static final long DEFAULT_SIM_SETTING_ALWAYS_ASK = -1;
    public static final long VOICE_CALL_SIM_SETTING_INTERNET = -2;
    public static final long DEFAULT_SIM_NOT_SET = -5;

    public static class Intents {
        public static final String EXTRA_CALL_SLOT_ID = "com.android.phone.extra.slot";
        public static final String EXTRA_CALL_FORCE_SLOT = "com.android.phone.extra.forceslot";
        public static final String EXTRA_CALL_IS_IP_CALL = "com.android.phone.extra.ip";
        public static final String EXTRA_CALL_IS_VIDEO_CALL = "com.android.phone.extra.video";
        public static final String PHONE_PACKAGE = "com.android.phone";
        public static final String CALL_SETTINGS_CLASS_NAME = "com.android.phone.CallFeaturesSetting";
        public static final String MAIN_CALL_SETTINGS_ACTION = "android.telecom.action.SHOW_CALL_SETTINGS";
    }

    /** The ROM's security centre (black/white lists); this device has none. */
    public static class LenovoSecure {
        public static final boolean ENABLED = false;
        private static final int FAILED = 1;

        public static int insertToBlack(Context context, int type, String number) {
            return FAILED;
        }

        public static boolean delFromBlack(Context context, int type, String number) {
            return false;
        }

        public static int insertToWhite(Context context, String number) {
            return FAILED;
        }

        public static boolean delFromWhite(Context context, String number) {
            return false;
        }

        public static boolean isInBlack(Context context, int type, String number) {
            return false;
        }

        public static boolean isInWhite(Context context, String number) {
            return false;
        }

        public static boolean inList(Context context, String number, int listType, int filterType) {
            return false;
        }

        public static int insertToList(Context context, String name, String number, int listType,
                int filterType) {
            return FAILED;
        }
    }

    private static TelephonyManager tm(Context context) {
        Context c = context != null ? context : ActivityThread.currentApplication();
        return (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getVersion() {
        return Build.VERSION.RELEASE;
    }

    public static Platform getPlatForm() {
        return Platform.MTK;
    }

    public static Operaters getOperator() {
        return Operaters.OPEN;
    }

    public static boolean isTablet() {
        return false;
    }

    public static int getCallState(Context context, int slotId) {
        return tm(context).getCallState();
    }

    public static void listenDualCard(Context context, PhoneStateListener listener, int events,
            int slotId) {
        tm(context).listen(listener, events);
    }

    public static String getVoiceMailNumberDualCard(int slotId) {
        return tm(null).getVoiceMailNumber();
    }

    public static long getSmsSimSetting(ContentResolver resolver) {
        return DEFAULT_SIM_NOT_SET;
    }

    public static int getVoiceCallSimSetting(Context context) {
        return 0;
    }

    public static int isEnableInternetCall(ContentResolver resolver) {
        return 0;
    }

    public static boolean hasIccCardDualCard(int slotId) {
        return getSimStateDualCard(slotId) != TelephonyManager.SIM_STATE_ABSENT
                && getSimStateDualCard(slotId) != TelephonyManager.SIM_STATE_UNKNOWN;
    }

    public static int getSimStateDualCard(int slotId) {
        return tm(null).getSimState(slotId);
    }

    public static boolean isRadioOnDualCard(int slotId) throws RemoteException {
        return getSimStateDualCard(slotId) == TelephonyManager.SIM_STATE_READY;
    }

    public static boolean isRadioOnDualCard(int slotId, String callingPackage) throws RemoteException {
        return isRadioOnDualCard(slotId);
    }

    public static boolean isSimSlotActive(Context context, int slotId) {
        return slotId == 0 && hasIccCardDualCard(slotId);
    }

    public static boolean isFDNEnabled() throws RemoteException {
        return false;
    }

    public static boolean isFDNEnabledDualCard(int slotId) throws RemoteException {
        return false;
    }

    public static CardType getSimCardTypeDualCard(int slotId) throws RemoteException {
        return CardType.SIM;
    }

    public static int get3GCapabilitySIM() {
        return 0;
    }

    public static boolean isNetworkRoamingDualCard(int slotId) {
        return tm(null).isNetworkRoaming();
    }

    public static int getRoamingReminderModeSetting(ContentResolver resolver) {
        return 0;
    }

    /** {total, used} records of the SIM's phone book; this ROM has no access to it. */
    public static int[] getAdnStorageInfo(int slotId) throws RemoteException {
        return null;
    }

    public static boolean showMoreButtonEmail(int slotId) {
        return false;
    }

    public static boolean showMoreButtonPhone(int slotId) {
        return false;
    }

    public static int getAnrCount(int slotId) {
        return 0;
    }

    public static int getEmailCount(int slotId) {
        return 0;
    }

    public static int getIccCardAnrCountDualCard(int slotId) {
        return 0;
    }

    public static int getIccCardEmailCountDualCard(int slotId) {
        return 0;
    }

    public static boolean isIccCardSupportEmailDualCard(int slotId) {
        return false;
    }

    public static boolean isIccCardSupportSlaveFieldDualCard(int slotId) {
        return false;
    }

    public static Uri getSimUriDualCard(int slotId) {
        return Uri.parse("content://icc/adn");
    }

    public static int getDualSimMode(ContentResolver resolver) {
        return Settings.System.getInt(resolver, "dual_sim_mode_setting", DUAL_SIM_MODE_SETTING_DEFAULT);
    }

    public static String getSimDisplayNameDualCard(Context context, int slotId) {
        return tm(context).getSimOperatorName();
    }

    public static int getSimColorDualCard(Context context, int slotId) {
        return slotId;
    }

    public static Bitmap getSimSettingIcon(Context context, int slotId) {
        return null;
    }

    public static String getIccidDualCard(Context context, int slotId) {
        return tm(context).getSimSerialNumber();
    }

    public static String getDeviceIdDualCard(Context context, int slotId) {
        return tm(context).getDeviceId();
    }

    public static String getOwnerNumberDualCard(Context context, int slotId) {
        return tm(context).getLine1Number();
    }

    public static boolean setOwnerNumberDualCard(Context context, String number, int slotId) {
        return false;
    }

    public static boolean handlePinMmiDualCard(String dialString, int slotId) {
        return false;
    }
}
