/*
 * Answers as a single-SIM phone. Most slot arguments are ignored, telephony facts come from the
 * given context's TelephonyManager or, when the context is null, from the current application's,
 * and many dual-SIM, FDN and SIM phone book queries return fixed values. LenovoSecure keeps its
 * black and white lists as rows of the spam blocker provider, and insertToList refuses a number
 * that is already listed for the filter. rows matches numbers loosely and turns a row's block_type
 * into filter bits by adding one: a calls row (1) becomes 2, so it matches filter 2 or 3 but not
 * filter 1. delete removes each matching row by its id.
 */
package com.LenovoFramework.adapter;

import android.app.ActivityThread;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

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

    /**
     * The ROM's security centre: its black and white lists are the spam blocker's
     * (SpamBlockerProvider's blacklist and whitelist). Filter types are bits (1 messages, 2 calls,
     * 3 both), a blacklist row's block_type is 0 messages, 1 calls, 2 both; list types 1 white,
     * 2 black; results 0 success, 1 failed, 2 existed.
     */
    public static class LenovoSecure {
        public static final boolean ENABLED = true;
        private static final int SUCCESS = 0;
        private static final int FAILED = 1;
        private static final int EXISTED = 2;
        private static final Uri BLACKLIST =
                Uri.parse("content://com.lenovo.ideafriend.spamblocker.provider/blacklist");
        private static final Uri WHITELIST =
                Uri.parse("content://com.lenovo.ideafriend.spamblocker.provider/whitelist");

        public static int insertToBlack(Context context, int type, String number) {
            return insertToList(context, null, number, 2, type);
        }

        public static boolean delFromBlack(Context context, int type, String number) {
            return delete(context, BLACKLIST, number, type);
        }

        public static int insertToWhite(Context context, String number) {
            return insertToList(context, null, number, 1, 3);
        }

        public static boolean delFromWhite(Context context, String number) {
            return delete(context, WHITELIST, number, 3);
        }

        public static boolean isInBlack(Context context, int type, String number) {
            return !rows(context, BLACKLIST, number, type).isEmpty();
        }

        public static boolean isInWhite(Context context, String number) {
            return !rows(context, WHITELIST, number, 3).isEmpty();
        }

        public static boolean inList(Context context, String number, int listType, int filterType) {
            return listType == 2 ? isInBlack(context, filterType, number) : isInWhite(context, number);
        }

        public static int insertToList(Context context, String name, String number, int listType,
                int filterType) {
            if (inList(context, number, listType, filterType)) {
                return EXISTED;
            }
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("number", number);
            values.put("formalized_number", number);
            values.put("add_date", System.currentTimeMillis());
            if (listType == 2) {
                values.put("block_type", filterType - 1);
            }
            return context.getContentResolver().insert(listType == 2 ? BLACKLIST : WHITELIST, values)
                    == null ? FAILED : SUCCESS;
        }

        /** The ids of the list's rows for the number whose block types meet the filter bits. */
        private static List<String> rows(Context context, Uri list, String number, int filterType) {
            List<String> ids = new ArrayList<String>();
            boolean black = list == BLACKLIST;
            Cursor c = context.getContentResolver().query(list, new String[] { "_id", "number",
                    black ? "block_type" : "0" }, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    if (PhoneNumberUtils.compare(number, c.getString(1))
                            && (!black || ((c.getInt(2) + 1) & filterType) != 0)) {
                        ids.add(c.getString(0));
                    }
                }
                c.close();
            }
            return ids;
        }

        private static boolean delete(Context context, Uri list, String number, int filterType) {
            int deleted = 0;
            for (String id : rows(context, list, number, filterType)) {
                deleted += context.getContentResolver().delete(list, "_id = ?", new String[] { id });
            }
            return deleted > 0;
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
