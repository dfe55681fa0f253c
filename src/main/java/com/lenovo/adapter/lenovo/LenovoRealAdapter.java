/*
 * Implements IdeafriendAdapterInterface by forwarding each call to static framework adapter
 * classes. It turns their enum results into plain ints and supplies fallbacks where the framework
 * may lack a member. During class initialization, the field initializers and the static block ask
 * LoadMethod whether optional fields and methods exist. They cache each answer in a static flag,
 * or copy the field value. Later methods check the matching flag before they reach a member that
 * might be absent. When the flag is false, they return a fixed fallback: false, null, -1, 0, an
 * empty map or the standard ConnectivityManager call. Instances hold no fields; all state is
 * static and is set while the class initializes.
 */
package com.lenovo.adapter.lenovo;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.telephony.PhoneStateListener;
import android.util.Log;

import com.LenovoFramework.adapter.LenovoAdapter;
import com.LenovoFramework.adapter.LenovoAdapterEx;
import com.LenovoFramework.adapter.LenovoUsimGroupAdapter;
import com.LenovoFramework.adapter.call.SpecialCharSequenceMgrProxy;
import com.LenovoFramework.adapter.mms.LenovoCBAdapter;
import com.LenovoFramework.adapter.mms.LenovoMmsAdapter;
import com.LenovoFramework.adapter.mms.LenovoSystemAdapter;
import com.android.internal.telephony.ITelephony;
import com.android.internal.telephony.gsm.SmsBroadcastConfigInfo;
import com.lenovo.adapter.IdeafriendAdapterInterface;
import com.lenovo.ideafriend.utils.LoadMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * Has no instance fields, so every instance behaves the same; each method reads static state or
 * calls static framework methods.
 */
public class LenovoRealAdapter implements IdeafriendAdapterInterface {
    private static final String LENOVOUSIMGROUPADAPTER_NAME = "com.LenovoFramework.adapter.LenovoUsimGroupAdapter";
    private static final String ADAPTER_CLASS_NAME = "com.LenovoFramework.adapter.LenovoAdapter";
    private static final String CLASS_NAME = "com.LenovoFramework.adapter.LenovoAdapterEx";
    /**
     * Checked once at class load; getPlatform uses it to choose between the string-returning call
     * and the enum-based fallback.
     */
    private static final boolean sIsgetPlatFormExMethodExisted = LoadMethod.isMethodExisted(CLASS_NAME, "getPlatFormEx");
    /**
     * The check uses the exact parameter types (Context, int); when it reports false,
     * isSimSlotActive uses radio-state checks instead.
     */
    private static final boolean sSimSlotActiveMethodExist = LoadMethod.isMethodExisted(ADAPTER_CLASS_NAME, "isSimSlotActive",
            Context.class, int.class);
    /**
     * Blank finals: Java requires each of these three to be assigned exactly once, and the static
     * block below does so before any method can run.
     */
    private static final boolean sIsRequestRouteToHostMethodExisted;
    private static final boolean sIsGetNetworkInfoMethodExisted;
    private static final boolean sIsGetCallStateMethodExisted;

    /**
     * Public and non-final, so code outside this class can reassign it; the static block replaces
     * the false initializer with the framework value or with true.
     */
    public static boolean SMART_CALL_SUPPORT = false;
    /**
     * Nothing in this class reassigns LE_VOICE_SENCE_SUPPORT or THEME_SUPPORT, so their getters
     * return true and false respectively.
     */
    private static boolean LE_VOICE_SENCE_SUPPORT = true;
    private static boolean THEME_SUPPORT = false;
    private static String THEME_NAME = null;
    /**
     * Initial 11 is replaced by the static block, which picks 7 or 11.
     */
    private static int MIN_MATCH = 11;
    private static boolean MESSAGE_SUPPORT = true;
    private static boolean VOICE_SUPPORT = true;
    private static boolean TELECOM_DEEP_SUPPORT = false;
    /**
     * Gates getSimCardImsiBySlotId and is also returned as-is by isSimIMSISupport.
     */
    private static final boolean SUPPROT_SIM_IMSI = LoadMethod.isMethodExisted(CLASS_NAME, "getSimCardImsiBySlotId", Context.class);
    private static final String MMS_ADAPTER_CLASS_NAME = "com.LenovoFramework.adapter.mms.LenovoMmsAdapter";
    private static final String CLASS_NAME2 = "com.LenovoFramework.adapter.mms.LenovoSystemAdapter";
    private static long SMS_SIM_AUTO = 0;
    private static boolean DSDA_SUPPORT = false;
    private static final String CB_CLASS_NAME = "com.LenovoFramework.adapter.mms.LenovoCBAdapter";

    /**
     * Public so other code can test the same gate; this one check on
     * queryCellBroadcastSmsActivation decides for all five cell broadcast methods below, which
     * return false or null when it is false.
     */
    public static final boolean sIsCellBroadcastInIdeafriend = LoadMethod.isMethodExisted(
            CB_CLASS_NAME, "queryCellBroadcastSmsActivation", int.class);
    
    private static String UA_PROFILE_URL = null;
    
    /**
     * Starts false and is assigned at the end of the static block.
     */
    private static boolean IS_SUPPORT_USIMGROUP_EXIST = false;
    private static final boolean sIsgetTDLTEOnlyEnableMethodExisted = LoadMethod.isMethodExisted(
            CLASS_NAME, "getTDLTEOnlyEnable", Context.class);

    static {
        // Each field is checked before the direct read of LenovoAdapterEx's field, so the read is
        // reached only when LoadMethod reports the field present; on a framework build without it,
        // resolving the reference would throw NoSuchFieldError, and the else branch supplies the
        // default instead.
        if (LoadMethod.isFieldExisted(CLASS_NAME, "SMART_CALL_SUPPORT")) {
            SMART_CALL_SUPPORT = LenovoAdapterEx.SMART_CALL_SUPPORT;
        } else {
            // A missing field counts as support enabled, unlike TELECOM_DEEP_SUPPORT and
            // DSDA_SUPPORT, which default to false.
            SMART_CALL_SUPPORT = true;
        }
        if (LoadMethod.isFieldExisted(CLASS_NAME, "THEME_NAME")) {
            THEME_NAME = LenovoAdapterEx.THEME_NAME;
        } else {
            THEME_NAME = null;
        }
   
        // Only the field's presence matters here: 7 is assigned as a literal rather than read from
        // LenovoAdapterEx, and a build without the field keeps 11.
        if (LoadMethod.isFieldExisted(CLASS_NAME, "MIN_MATCH")) {
            MIN_MATCH = 7;
        } else {
            MIN_MATCH = 11;
        }
        if (LoadMethod.isFieldExisted(CLASS_NAME, "MESSAGE_SUPPORT")) {
            MESSAGE_SUPPORT = LenovoAdapterEx.MESSAGE_SUPPORT;
        } else {
            MESSAGE_SUPPORT = true;
        }

        if (LoadMethod.isFieldExisted(CLASS_NAME, "VOICE_SUPPORT")) {
            VOICE_SUPPORT = LenovoAdapterEx.VOICE_SUPPORT;
        } else {
            VOICE_SUPPORT = true;
        }
        if (LoadMethod.isFieldExisted(CLASS_NAME, "TELECOM_DEEP_SUPPORT")) {
            TELECOM_DEEP_SUPPORT = LenovoAdapterEx.TELECOM_DEEP_SUPPORT;
        } else {
            TELECOM_DEEP_SUPPORT = false;
        }
        

        // The only field checked on the system adapter class (CLASS_NAME2) rather than on
        // LenovoAdapterEx.
        if (LoadMethod.isFieldExisted(CLASS_NAME2, "DEFAULT_SIM_SETTING_AUTO")) {
            SMS_SIM_AUTO = LenovoSystemAdapter.DEFAULT_SIM_SETTING_AUTO;
        } else {
            SMS_SIM_AUTO = 0L;
        }
        if (LoadMethod.isFieldExisted(CLASS_NAME, "DSDA_SUPPORT")) {
            DSDA_SUPPORT = LenovoAdapterEx.DSDA_SUPPORT;
        } else {
            DSDA_SUPPORT = false;
        }
        // The parameter type lists must match the framework signatures exactly, or the check
        // reports false and requestRouteToHost and getNetworkInfo use the plain
        // ConnectivityManager calls.
        sIsRequestRouteToHostMethodExisted = LoadMethod.isMethodExisted(MMS_ADAPTER_CLASS_NAME,
                "requestRouteToHost", ConnectivityManager.class, int.class, int.class, int.class);
        sIsGetNetworkInfoMethodExisted = LoadMethod.isMethodExisted(MMS_ADAPTER_CLASS_NAME,
                "getNetworkInfo", ConnectivityManager.class, int.class, int.class);
        sIsGetCallStateMethodExisted = LoadMethod.isMethodExisted(ADAPTER_CLASS_NAME,
                "getCallState", Context.class, int.class);
        if (LoadMethod.isFieldExisted(CLASS_NAME, "UA_PROFILE_URL")) {
            UA_PROFILE_URL = LenovoAdapterEx.UA_PROFILE_URL;
        } else {
            UA_PROFILE_URL = null;
        }
        // Checks isSupportUsimGroup with an int parameter; the result gates every USIM group
        // method below, not just that one.
        IS_SUPPORT_USIMGROUP_EXIST = LoadMethod.isMethodExisted(LENOVOUSIMGROUPADAPTER_NAME, "isSupportUsimGroup", int.class);
    }

    /**
     * Returns false without touching the cell broadcast adapter class when the check failed, so an
     * absent method is never resolved and no NoSuchMethodError can arise here.
     */
    @Override
    public boolean activateCellBroadcastSms(boolean isEnable, int slot) {
        return sIsCellBroadcastInIdeafriend ? LenovoCBAdapter.activateCellBroadcastSms(isEnable,
                slot) : false;
    }

    @Override
    public boolean activateCellBroadcastSmsByChanelId(boolean isEnable, int channelId, int slotId) {
        return sIsCellBroadcastInIdeafriend ? LenovoCBAdapter.activateCellBroadcastSmsByChanelId(isEnable, channelId, slotId) : false;
    }

    /**
     * The blacklist and whitelist methods forward straight to the nested LenovoSecure class with
     * no existence check.
     */
    @Override
    public boolean lenovoSecure_delFromBlack(Context context, int type, String number) {
        return LenovoAdapter.LenovoSecure.delFromBlack(context, type, number);
    }

    @Override
    public boolean lenovoSecure_delFromWhite(Context context, String number) {
        return LenovoAdapter.LenovoSecure.delFromWhite(context, number);
    }

    @Override
    public int get3GCapabilitySIM() {
        return LenovoAdapter.get3GCapabilitySIM();
    }

    /**
     * Returns the framework array unchanged; on RemoteException it prints the trace and returns a
     * new four-element array of zeros, so in that case callers can read indexes 0 to 3.
     */
    @Override
    public int[] getAdnStorageInfo(int slotid) {
        int[] info = null;

        try {
            info = LenovoAdapter.getAdnStorageInfo(slotid);
        } catch (RemoteException e) {
            e.printStackTrace();
            info = new int[] {
                 0, 0, 0, 0
             };
        }

        return info;
    }

    /**
     * These constant getters return framework values directly, with no existence check.
     */
    @Override
    public long getConst_DEFAULT_SIM_NOT_SET() {
        return LenovoAdapter.DEFAULT_SIM_NOT_SET;
    }

    @Override
    public long getConst_DEFAULT_SIM_SETTING_ALWAYS_ASK() {
        return LenovoAdapter.DEFAULT_SIM_SETTING_ALWAYS_ASK;
    }

    @Override
    public int getConst_DUAL_SIM_MODE_SETTING_DEFAULT() {
        return LenovoAdapter.DUAL_SIM_MODE_SETTING_DEFAULT;
    }

    @Override
    public long getConst_VOICE_CALL_SIM_SETTING_INTERNET() {
        return LenovoAdapter.VOICE_CALL_SIM_SETTING_INTERNET;
    }

    @Override
    public String getConst_Intent_CALL_SETTINGS_CALSS_NAME() {
        return LenovoAdapter.Intents.CALL_SETTINGS_CLASS_NAME;
    }

    @Override
    public String getConst_Intent_EXTRA_CALL_FORCE_SLOT() {
        return LenovoAdapter.Intents.EXTRA_CALL_FORCE_SLOT;
    }

    @Override
    public String getConst_Intent_EXTRA_CALL_IS_IP_CALL() {
        return LenovoAdapter.Intents.EXTRA_CALL_IS_IP_CALL;
    }

    @Override
    public String getConst_Intent_EXTRA_CALL_IS_VIDEO_CALL() {
        return LenovoAdapter.Intents.EXTRA_CALL_IS_VIDEO_CALL;
    }

    @Override
    public String getConst_Intent_EXTRA_CALL_SLOT_ID() {
        return LenovoAdapter.Intents.EXTRA_CALL_SLOT_ID;
    }

    /**
     * Unlike the other constant getters, this one checks the field on every call. It uses the
     * binary name with '$' for the nested Intents class and falls back to the fixed action string
     * when the field is absent.
     */
    @Override
    public String getConst_Intent_MAIN_CALL_SETTINGS_ACTION() {
        return LoadMethod.isFieldExisted("com.LenovoFramework.adapter.LenovoAdapter$Intents", "MAIN_CALL_SETTINGS_ACTION") 
            ? LenovoAdapter.Intents.MAIN_CALL_SETTINGS_ACTION 
                : "android.settings.GEMINI_MANAGEMENT";
    }

    @Override
    public String getConst_Intent_PHONE_PACKAGE() {
        return LenovoAdapter.Intents.PHONE_PACKAGE;
    }

    @Override
    public String getDeviceIdDualCard(Context context, int slotId) {
        return LenovoAdapter.getDeviceIdDualCard(context, slotId);
    }

    @Override
    public int getDualSimMode(ContentResolver cr) {
        return LenovoAdapter.getDualSimMode(cr);
    }

    @Override
    public int getIccCardAnrCountDualCard(int slotId) {
        return LenovoAdapter.getIccCardAnrCountDualCard(slotId);
    }

    @Override
    public int getIccCardEmailCountDualCard(int slotId) {
        return LenovoAdapter.getIccCardEmailCountDualCard(slotId);
    }

    @Override
    public String getIccidDualCard(Context context, int slotId) {
        return LenovoAdapter.getIccidDualCard(context, slotId);
    }

    /**
     * Each else-if calls getOperator again, so up to four framework calls occur and the result
     * relies on each returning the same value; any value outside the four compared constants keeps
     * the default 3.
     */
    @Override
    public int getOperater() {
        // 0 = CMCC, 1 = CU, 2 = CT, 3 = unknown, 4 = oversea
        int operater = 3;

        if (LenovoAdapter.getOperator() == LenovoAdapter.Operaters.CMCC) {
            operater = 0;
        } else if (LenovoAdapter.getOperator() == LenovoAdapter.Operaters.CT) {
            operater = 2;
        } else if (LenovoAdapter.getOperator() == LenovoAdapter.Operaters.CU) {
            operater = 1;
        } else if (LenovoAdapter.getOperator() == LenovoAdapter.Operaters.OVERSEA) {
            operater = 4;
        }

        return operater;
    }

    @Override
    public String getOwnerNumberDualCard(Context context, int slotId) {
        return LenovoAdapter.getOwnerNumberDualCard(context, slotId);
    }

    @Override
    public String getProjectNameStr() {
        return LenovoAdapter.LENOVO_PROJECT_NAME_STR;
    }

    /**
     * Only the string path can yield 3, because the enum path compares just three values.
     */
    @Override
    public int getPlatform() {
        // 0 = MTK or unknown, 1 = Qualcomm, 2 = Intel, 3 = Spreadtrum
        int platform = 0;

        if (sIsgetPlatFormExMethodExisted) {
            String splatform = LenovoAdapterEx.getPlatFormEx();

            // The string comparisons are case-sensitive; a string in any other case, or any other
            // name, falls through and leaves 0.
            if (splatform.equals("MTK")) {
                platform = 0;
            } else if (splatform.equals("QUALCOMM")) {
                platform = 1;
            } else if (splatform.equals("INTEL")) {
                platform = 2;
            } else if (splatform.equals("SPREADTRUM")) {
                platform = 3;
            }
        } else {
            // Like getOperater, each branch calls getPlatForm again, and an unmatched enum value
            // leaves 0.
            if (LenovoAdapter.getPlatForm() == LenovoAdapter.Platform.INTEL) {
                platform = 2;
            } else if (LenovoAdapter.getPlatForm() == LenovoAdapter.Platform.QUALCOMM) {
                platform = 1;
            } else if (LenovoAdapter.getPlatForm() == LenovoAdapter.Platform.MTK) {
                platform = 0;
            }
        }

        return platform;
    }

    @Override
    public int getRoamingReminderModeSetting(ContentResolver cr) {
        return LenovoAdapter.getRoamingReminderModeSetting(cr);
    }

    @Override
    public Bitmap getSimSettingIcon(Context context, int slotId) {
        return LenovoAdapter.getSimSettingIcon(context, slotId);
    }

    /**
     * Delegates to slot 0, so single-slot callers get the first slot's card type.
     */
    @Override
    public int getSimCardType() {
        return getSimCardTypeDualCard(0);
    }

    /**
     * Makes up to three calls to the framework, one per branch; a RemoteException from any of them
     * is caught after printing its trace, leaving the default 3.
     */
    @Override
    public int getSimCardTypeDualCard(int slotId) {
        // 0 = SIM, 1 = USIM, 2 = UIM, 3 = unknown
        int cardType = 3;

        try {
            if (LenovoAdapter.getSimCardTypeDualCard(slotId) == LenovoAdapter.CardType.UIM) {
                cardType = 2;
            } else if (LenovoAdapter.getSimCardTypeDualCard(slotId) == LenovoAdapter.CardType.USIM) {
                cardType = 1;
            } else if (LenovoAdapter.getSimCardTypeDualCard(slotId) == LenovoAdapter.CardType.SIM) {
                cardType = 0;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return cardType;
    }

    @Override
    public int getSimColorDualCard(Context context, int slotId) {
        return LenovoAdapter.getSimColorDualCard(context, slotId);
    }

    @Override
    public String getSimDisplayNameDualCard(Context context, int slotId) {
        return LenovoAdapter.getSimDisplayNameDualCard(context, slotId);
    }

    @Override
    public int getSimStateDualCard(int slotId) {
        return LenovoAdapter.getSimStateDualCard(slotId);
    }

    @Override
    public Uri getSimUriDualCard(int slotId) {
        return LenovoAdapter.getSimUriDualCard(slotId);
    }

    @Override
    public String getVersion() {
        return LenovoAdapter.getVersion();
    }

    @Override
    public long getSmsSimSetting(ContentResolver resolver) {
        return LenovoAdapter.getSmsSimSetting(resolver);
    }

    @Override
    public int getVoiceCallSimSetting(Context context) {
        return LenovoAdapter.getVoiceCallSimSetting(context);
    }

    @Override
    public String getVoiceMailNumberDualCard(int slotId) {
        return LenovoAdapter.getVoiceMailNumberDualCard(slotId);
    }

    @Override
    public boolean handlePinMmiDualCard(String dailString, int slotId) {
        return LenovoAdapter.handlePinMmiDualCard(dailString, slotId);
    }

    @Override
    public boolean hasIccCardDualCard(int slotId) {
        return LenovoAdapter.hasIccCardDualCard(slotId);
    }

    @Override
    public int lenovoSecure_insertToBlack(Context context, int filterType, String number) {
        return LenovoAdapter.LenovoSecure.insertToBlack(context, filterType, number);
    }

    @Override
    public int lenovoSecure_insertToList(Context context, String name, String number, int listType,
            int filterType) {
        return LenovoAdapter.LenovoSecure.insertToList(context, name, number, listType, filterType);
    }

    @Override
    public int lenovoSecure_insertToWhite(Context context, String number) {
        return LenovoAdapter.LenovoSecure.insertToWhite(context, number);
    }

    @Override
    public boolean isDualCardSupport() {
        return LenovoAdapter.DUALCARD_SUPPORT;
    }

    @Override
    public int isEnableInternetCall(ContentResolver cr) {
        return LenovoAdapter.isEnableInternetCall(cr);
    }

    /**
     * On RemoteException it prints the trace and returns false, the same value as the initializer.
     */
    @Override
    public boolean isFDNEnabled() {
        boolean result = false;

        try {
            result = LenovoAdapter.isFDNEnabled();
        } catch (RemoteException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Per-slot variant of isFDNEnabled, with the same fallback to false on RemoteException.
     */
    @Override
    public boolean isFDNEnabledDualCard(int slotId) {
        boolean isFdn = false;

        try {
            isFdn = LenovoAdapter.isFDNEnabledDualCard(slotId);
        } catch (RemoteException e) {
            e.printStackTrace();
            isFdn = false;
        }

        return isFdn;
    }

    @Override
    public boolean isIccCardSupportEmailDualCard(int slotId) {
        return LenovoAdapter.isIccCardSupportEmailDualCard(slotId);
    }

    @Override
    public boolean isIccCardSupportSlaveFieldDualCard(int slotId) {
        return LenovoAdapter.isIccCardSupportSlaveFieldDualCard(slotId);
    }

    @Override
    public boolean lenovoSecure_isInWhite(Context context, String number) {
        return LenovoAdapter.LenovoSecure.isInWhite(context, number);
    }

    @Override
    public boolean lenovoSecure_isInBlack(Context context, int type, String number) {
        return LenovoAdapter.LenovoSecure.isInBlack(context, type, number);
    }

    @Override
    public boolean lenovoSecure_inList(Context context, String number, int listType, int filterType) {
        return LenovoAdapter.LenovoSecure.inList(context, number, listType, filterType);
    }

    @Override
    public boolean isLenovoSecuritySupport() {
        return LenovoAdapter.LenovoSecure.ENABLED;
    }

    @Override
    public boolean isNetworkRoamingDualCard(int slotId) {
        return LenovoAdapter.isNetworkRoamingDualCard(slotId);
    }

    /**
     * Unlike the FDN checks, a failed query reports the radio as on: the catch sets true,
     * overriding the false initializer.
     */
    @Override
    public boolean isRadioOnDualCard(int slotId) {
        boolean isRadioOn = false;

        try {
            isRadioOn = LenovoAdapter.isRadioOnDualCard(slotId);
        } catch (RemoteException e) {
            e.printStackTrace();
            isRadioOn = true;
        }

        return isRadioOn;
    }

    @Override
    public boolean isTablet() {
        return LenovoAdapter.isTablet();
    }

    @Override
    public boolean isVideoCallSupport() {
        return LenovoAdapter.VIDEO_CALL_SUPPORT;
    }

    @Override
    public void listenDualCard(Context context, PhoneStateListener listener, int events,
            int slotId) {
        LenovoAdapter.listenDualCard(context, listener, events, slotId);
    }

    @Override
    public boolean setOwnerNumberDualCard(Context context, String number, int slotId) {
        return LenovoAdapter.setOwnerNumberDualCard(context, number, slotId);
    }

    /**
     * Tries three sources in order. First is the framework isSimSlotActive, when the check found
     * it. Next is isRadioOnDualCard on dual-card builds. Last is the telephony service's radio
     * state. The result starts at true, so a swallowed RemoteException or a missing service leaves
     * the slot reported active.
     */
    @Override
    public boolean isSimSlotActive(Context context, int slot) {
        boolean isActive = true;

        if (sSimSlotActiveMethodExist) {
            isActive = LenovoAdapter.isSimSlotActive(context, slot);
        } else {
            if (LenovoAdapter.DUALCARD_SUPPORT) {
                try {
                    isActive = LenovoAdapter.isRadioOnDualCard(slot);
                } catch (RemoteException e) {
                }
            } else {
                // Looks up the telephony service binder by name through ServiceManager and wraps
                // it in the ITelephony proxy; the slot argument is not used on this path.
                ITelephony iTel = ITelephony.Stub.asInterface(ServiceManager
                        .getService(Context.TELEPHONY_SERVICE));

                if (null != iTel) {
                    try {
                        // This isRadioOn overload takes the calling package name.
                        isActive = iTel.isRadioOn(context.getPackageName());
                    } catch (RemoteException e) {
                    }
                }
            }
        }

        return isActive;
    }

    @Override
    public boolean lenovoSecure_IsEnable() {
        return LenovoAdapter.LenovoSecure.ENABLED;
    }

    /**
     * The secure-list result codes and list types below are fixed literals rather than values read
     * from LenovoSecure, so a framework build with other values does not change what these getters
     * return.
     */
    @Override
    public int lenovoSecure_getConst_EXISTED() {
        return 2;
    }

    @Override
    public int lenovoSecure_getConst_FAILED() {
        return 1;
    }

    @Override
    public int lenovoSecure_getConst_FORBIDDEN() {
        return 3;
    }

    @Override
    public int lenovoSecure_getConst_SUCCESS() {
        return 0;
    }

    @Override
    public int lenovoSecure_getConst_ListTable_TYPE_ALL() {
        return 3;
    }

    @Override
    public int lenovoSecure_getConst_ListTable_TYPE_BLACK() {
        return 2;
    }

    @Override
    public int lenovoSecure_getConst_ListTable_TYPE_CALL() {
        return 2;
    }

    @Override
    public int lenovoSecure_getConst_ListTable_TYPE_NONE() {
        return 3;
    }

    @Override
    public int lenovoSecure_getConst_ListTable_TYPE_PRIVATE() {
        return 3;
    }

    @Override
    public int lenovoSecure_getConst_ListTable_TYPE_SMS() {
        return 1;
    }

    @Override
    public int lenovoSecure_getConst_ListTable_TYPE_WHITE() {
        return 1;
    }

    @Override
    public boolean isSmartCallSupport() {
        return SMART_CALL_SUPPORT;
    }

    @Override
    public boolean isLeVoiceSenceSupport() {
        return LE_VOICE_SENCE_SUPPORT;
    }

    @Override
    public boolean isThemeSupport() {
        return THEME_SUPPORT;
    }

    @Override
    public String getThemeName() {
        return THEME_NAME;
    }

    /**
     * Returns the 7 or 11 chosen once in the static block.
     */
    @Override
    public int getMinMatch() {
        return MIN_MATCH;
    }

    @Override
    public boolean isMessageSupport() {
        return MESSAGE_SUPPORT;
    }

    @Override
    public boolean isVoiceSupport() {
        return VOICE_SUPPORT;
    }

    @Override
    public boolean isTeleComDeepSupport() {
        return TELECOM_DEEP_SUPPORT;
    }

    @Override
    public boolean isSimIMSISupport() {
        return SUPPROT_SIM_IMSI;
    }

    /**
     * Returns null without touching LenovoAdapterEx when the check failed; otherwise returns
     * whatever the framework gives for slot_id.
     */
    @Override
    public String getSimCardImsiBySlotId(Context context, int slot_id) {
        String imsi = null;
        if (SUPPROT_SIM_IMSI) {
            imsi = LenovoAdapterEx.getSimCardImsiBySlotId(context, slot_id);
        }
        return imsi;
    }

    @Override
    public long getSMS_SIM_AUTO() {
        return SMS_SIM_AUTO;
    }

    @Override
    public boolean isDSDASupport() {
        return DSDA_SUPPORT;
    }

    /**
     * Without the slot-aware framework method, this falls back to
     * ConnectivityManager.requestRouteToHost, which takes no slot, so slotId is then ignored.
     */
    @Override
    public boolean requestRouteToHost(ConnectivityManager connMgr, int networkType, int hostAddress,
            int slotId) {
        return sIsRequestRouteToHostMethodExisted ? LenovoMmsAdapter.requestRouteToHost(connMgr,
                networkType, hostAddress, slotId) : connMgr.requestRouteToHost(networkType,
                hostAddress);
    }
    
    /**
     * Same pattern: without the framework method, slotId is dropped and the platform's per-type
     * getNetworkInfo is used.
     */
    @Override
    public NetworkInfo getNetworkInfo(ConnectivityManager connMgr, int networkType, int slotId) {
        return sIsGetNetworkInfoMethodExisted ? LenovoMmsAdapter.getNetworkInfo(
                connMgr, networkType, slotId) : connMgr.getNetworkInfo(networkType);
    }
    
    /**
     * Returns 0 when the method is absent, which equals TelephonyManager.CALL_STATE_IDLE, so
     * callers then see an idle line for every slot.
     */
    @Override
    public int getCallState(Context context, int slotId) {
        return sIsGetCallStateMethodExisted ? LenovoAdapter.getCallState(context, slotId) : 0;
    }

    @Override
    public boolean SpecialCharSequenceMgrProxy_isCustom() {
        return SpecialCharSequenceMgrProxy.isCustom();
    }

    @Override
    public boolean SpecialCharSequenceMgrProxy_handleChars(Context context,
            String enteredString) {
        return SpecialCharSequenceMgrProxy.handleChars(context, enteredString);
    }

    @Override
    public String getUAProfileUrl() {
        return UA_PROFILE_URL;
    }

    /**
     * False means either that the check failed or that the framework reports broadcast inactive;
     * callers cannot tell the two apart from the result.
     */
    @Override
    public boolean queryCellBroadcastSmsActivation(int slot) {
        return sIsCellBroadcastInIdeafriend ? LenovoCBAdapter.queryCellBroadcastSmsActivation(slot) : false;
    }

    @Override
    public boolean setCellBroadcastSmsConfig(SmsBroadcastConfigInfo[] channels,
            SmsBroadcastConfigInfo[] languages, int slot) {
        return sIsCellBroadcastInIdeafriend ? LenovoCBAdapter.setCellBroadcastSmsConfig(channels, languages, slot) : false;
    }
    
    /**
     * Returns null rather than an empty array when unsupported, so callers must check for null.
     */
    @Override
    public SmsBroadcastConfigInfo[] getCellBroadcastSmsConfig(int slot) {
        return sIsCellBroadcastInIdeafriend ? LenovoCBAdapter.getCellBroadcastSmsConfig(slot) : null;
    }

    /**
     * A RemoteException from the framework propagates to the caller, unlike the SIM-state methods
     * above, which catch it.
     */
    @Override
    public boolean isSupportUsimGroup(int slot) throws RemoteException {
        return IS_SUPPORT_USIMGROUP_EXIST ? LenovoUsimGroupAdapter.isSupportUsimGroup(slot) : false;
    }

    /**
     * Logs the check result on every call; when unsupported it returns a new empty HashMap, so
     * callers can iterate without a null check.
     */
    @Override
    public Map<Integer, String> getUsimGroups(int slot) throws RemoteException {
        Log.i("KING", "LenovoRealAdapter IS_SUPPORT_USIMGROUP_EXIST = " + IS_SUPPORT_USIMGROUP_EXIST);
        return IS_SUPPORT_USIMGROUP_EXIST ? LenovoUsimGroupAdapter.getUsimGroups(slot)
                : new HashMap<Integer, String>();
    }

    /**
     * -1 is the unsupported result for this and every following int-returning USIM group method.
     */
    @Override
    public int insertUsimGroup(String grpName, int slot) throws RemoteException {
        return IS_SUPPORT_USIMGROUP_EXIST ? LenovoUsimGroupAdapter.insertUsimGroup(grpName, slot) : -1;
    }

    @Override
    public int updateUsimGroup(int grpId, String newName, int slot) throws RemoteException {
        return IS_SUPPORT_USIMGROUP_EXIST ? LenovoUsimGroupAdapter.updateUsimGroup(grpId, newName, slot) : -1;
    }

    @Override
    public int addContactToGroup(int contactId, int groupId, int slot) throws RemoteException {
        return IS_SUPPORT_USIMGROUP_EXIST ? LenovoUsimGroupAdapter.addContactToGroup(contactId, groupId, slot) : -1;
    }
    
    /**
     * Overload that identifies the contact by name, number, extra numbers, email and group index
     * instead of by ids.
     */
    @Override
    public int addContactToGroup(String name, String number, String[] anrNumbers, 
            String email, int grpIndex, int slot) throws RemoteException {
        return IS_SUPPORT_USIMGROUP_EXIST ? LenovoUsimGroupAdapter.addContactToGroup(name, number, anrNumbers, email, grpIndex, slot) : -1;
    }

    @Override
    public int removeContactFromGroup(int contactId, int groupId, int slot) throws RemoteException {
        return IS_SUPPORT_USIMGROUP_EXIST ? LenovoUsimGroupAdapter.removeContactFromGroup(contactId, groupId, slot) : -1;
    }

    @Override
    public int removeContactFromGroup(String name, String number, String[] anrNumbers,
            String email, int grpIndex, int slot) throws RemoteException {
        return IS_SUPPORT_USIMGROUP_EXIST ? LenovoUsimGroupAdapter.removeContactFromGroup(name, number, anrNumbers, email, grpIndex, slot) : -1;
    }

    @Override
    public int getUsimGroupNameMaxLen(int slot) throws RemoteException {
        return IS_SUPPORT_USIMGROUP_EXIST ? LenovoUsimGroupAdapter.getUsimGroupNameMaxLen(slot) : -1;
    }

    @Override
    public int getUsimGroupMaxCount(int slot) throws RemoteException {
        return IS_SUPPORT_USIMGROUP_EXIST ? LenovoUsimGroupAdapter.getUsimGroupMaxCount(slot) : -1;
    }

    /**
     * Two overloads delete by name or by id; both return -1 when unsupported.
     */
    @Override
    public int deleteUsimGroup(String groupName, int slot) throws RemoteException {
        return IS_SUPPORT_USIMGROUP_EXIST ? LenovoUsimGroupAdapter.deleteUsimGroup(groupName, slot) : -1;
    }

    @Override
    public int deleteUsimGroup(int groupId, int slot) throws RemoteException {
        return IS_SUPPORT_USIMGROUP_EXIST ? LenovoUsimGroupAdapter.deleteUsimGroup(groupId, slot) : -1;
    }
    
    /**
     * Returns false when the getTDLTEOnlyEnable check (Context parameter) failed, without touching
     * LenovoAdapterEx.
     */
    @Override
    public boolean getTDLTEOnlyEnable(Context context) {
        return sIsgetTDLTEOnlyEnableMethodExisted ? LenovoAdapterEx.getTDLTEOnlyEnable(context) : false;
    }

}
