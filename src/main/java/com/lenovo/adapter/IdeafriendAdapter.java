/*
 * Static facade that chooses one telephony adapter on first use and routes all dual-SIM, call,
 * SMS, cell broadcast, USIM group and LenovoSecure list calls through it. getAdapterInstance picks
 * LenovoRealAdapter, MtkAdapter, QualcommAdapter or CommonAdapter and caches the choice in
 * mInterface, and every wrapper and constant reads from that cached adapter. Many constants are
 * read from the adapter once, during class initialization, in textual order. Two static blocks
 * fill the Intents names, decide whether the voice-call SIM setting is read, and compute
 * MIN_MATCH. Raw int codes from the adapter are mapped onto the Platform, Operaters and CardType
 * enums, and reflection helpers probe the framework for classes, methods and fields.
 */
package com.lenovo.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.util.Log;

import com.LenovoFramework.adapter.LenovoAdapter;
import com.android.internal.telephony.ITelephony;
import com.android.internal.telephony.gsm.SmsBroadcastConfigInfo;
import com.lenovo.adapter.common.CommonAdapter;
import com.lenovo.adapter.lenovo.LenovoRealAdapter;
import com.lenovo.adapter.mtk.MtkAdapter;
import com.lenovo.adapter.qualcomm.QualcommAdapter;
import com.lenovo.ideafriend.base.activity.CMCCToOpenMarket;
import com.lenovo.ideafriend.base.activity.ContactsApplication;
import com.lenovo.ideafriend.contacts.ContactsUtils;
import com.lenovo.ideafriend.contacts.group.LenovoUsimGroup;
import com.lenovo.ideafriend.setting.DisplayPreferenceFragment;
import com.lenovo.ideafriend.utils.siminfo.SIMInfoWrapper;

import java.util.ArrayList;
import java.util.Map;

public class IdeafriendAdapter {
    private static final String TAG = "LenovoAdapter";
    /**
     * Set only by isLenovoDevice after its first call. Class initialization already selects an
     * adapter without touching this flag, so the first isLenovoDevice call still runs
     * getAdapterInstance, which by then just returns the cached instance.
     */
    private static boolean mTested = false;
    private static boolean mIsLenovoDevice;
    /**
     * Holds the adapter chosen by getAdapterInstance. It has no initializer, so it stays null
     * until the first static initializer needs the adapter; after that, every wrapper and constant
     * uses this same instance.
     */
    private static IdeafriendAdapterInterface mInterface;

    /**
     * Zero-based slot indices passed as the slot argument of the dual-card wrappers.
     * getSimCardType and isFDNEnabled use SLOT1, and getSmsSimSetting maps setting values 1 and 2
     * onto SLOT1 and SLOT2.
     */
    public static final int SLOT1 = 0;
    public static final int SLOT2 = 1;

    /**
     * Negative result codes from -1 to -9. This class only defines them; the USIM group wrappers
     * below pass the adapter's int results through unchanged.
     */
    public static final int USIM_ERROR_UNSUPPORT_GROUP = -1;
    public static final int USIM_ERROR_NO_FOUND_GROUP = -2;
    public static final int USIM_ERROR_NAME_LEN = -3;
    public static final int USIM_ERROR_NAME_ILLEGAL = -4;
    public static final int USIM_ERROR_NAME_EXIST = -5;
    public static final int USIM_ERROR_NO_FOUND_CONTACT = -6;
    public static final int USIM_ERROR_SIM_STATE_ERROR = -7;
    public static final int USIM_ERROR_UNKNOW = -8;
    public static final int USIM_ERROR_GROUP_COUNT = -9;


    /**
     * These constants are read from the adapter when this nested class is first initialized. That
     * calls the outer getAdapterInstance, which forces the outer class to initialize first, so the
     * adapter is already chosen. The static methods forward their arguments unchanged to the
     * matching lenovoSecure_ adapter calls.
     */
    public static class LenovoSecure {
        public static final boolean ENABLED = getAdapterInstance()
                .lenovoSecure_IsEnable();
        public static final int SUCCESS = getAdapterInstance()
                .lenovoSecure_getConst_SUCCESS();
        public static final int FAILED = getAdapterInstance()
                .lenovoSecure_getConst_FAILED();
        public static final int EXISTED = getAdapterInstance()
                .lenovoSecure_getConst_EXISTED();
        public static final int FORBIDDED = getAdapterInstance()
                .lenovoSecure_getConst_FORBIDDEN();

        /**
         * The type values come from the selected adapter at nested-class initialization rather
         * than being fixed here. Compare list and filter types against these fields, not against
         * literal numbers.
         */
        public static final class ListTable {
            public static final int TYPE_NONE = getAdapterInstance()
                    .lenovoSecure_getConst_ListTable_TYPE_NONE();
            public static final int TYPE_SMS = getAdapterInstance()
                    .lenovoSecure_getConst_ListTable_TYPE_SMS();
            public static final int TYPE_CALL = getAdapterInstance()
                    .lenovoSecure_getConst_ListTable_TYPE_CALL();
            public static final int TYPE_ALL = getAdapterInstance()
                    .lenovoSecure_getConst_ListTable_TYPE_ALL();
            public static final int TYPE_WHITE = getAdapterInstance()
                    .lenovoSecure_getConst_ListTable_TYPE_WHITE();
            public static final int TYPE_BLACK = getAdapterInstance()
                    .lenovoSecure_getConst_ListTable_TYPE_BLACK();
            public static final int TYPE_PRIVATE = getAdapterInstance()
                    .lenovoSecure_getConst_ListTable_TYPE_PRIVATE();
        }

        public static int insertToBlack(Context context, int type, String number) {
            return getAdapterInstance().lenovoSecure_insertToBlack(context,
                    type, number);
        }

        public static boolean delFromBlack(Context context, int type, String number) {
            return getAdapterInstance().lenovoSecure_delFromBlack(context, type,
                    number);
        }

        public static int insertToWhite(Context context, String number) {
            return getAdapterInstance()
                    .lenovoSecure_insertToWhite(context, number);
        }

        public static boolean delFromWhite(Context context, String number) {
            return getAdapterInstance().lenovoSecure_delFromWhite(context,
                    number);
        }

        public static boolean isInBlack(Context context, int type, String number) {
            return getAdapterInstance().lenovoSecure_isInBlack(context, type,
                    number);
        }

        public static boolean isInWhite(Context context, String number) {
            return getAdapterInstance()
                    .lenovoSecure_isInWhite(context, number);
        }

        public static boolean inList(Context context, String number, int listType, int filterType) {
            return getAdapterInstance()
                    .lenovoSecure_inList(context, number, listType, filterType);
        }

        public static int insertToList(Context context, String name, String number, int listType, int filterType) {
            return getAdapterInstance()
                    .lenovoSecure_insertToList(context, name, number, listType, filterType);
        }
    }

    // for Platform
    public enum Platform {
        MTK, QUALCOMM, INTEL, SPREADTRUM, UNKNOW
    }

    // for Operaters
    public enum Operaters {
        CMCC, CU, CT, OPEN, OVERSEA, ORANGE, UNKNOW
    }

    public enum CardType {
        SIM, USIM, UIM, UNKNOW
    }

    /**
     * Static fields and blocks run in textual order, so this is the first initializer of the outer
     * class to call getAdapterInstance and pick the adapter. All later constants and both static
     * blocks reuse that choice.
     */
    public static final String LENOVO_PROJECT_NAME_STR = getAdapterInstance().getProjectNameStr();

    public static final boolean DUALCARD_SUPPORT = getAdapterInstance().isDualCardSupport();

    public static final boolean VIDEO_CALL_SUPPORT = getAdapterInstance().isVideoCallSupport();
    public static final int DUAL_SIM_MODE_SETTING_DEFAULT = getAdapterInstance().getConst_DUAL_SIM_MODE_SETTING_DEFAULT();
    public static final long VOICE_CALL_SIM_SETTING_INTERNET = getAdapterInstance().getConst_VOICE_CALL_SIM_SETTING_INTERNET();
    public static final long DEFAULT_SIM_SETTING_ALWAYS_ASK = getAdapterInstance().getConst_DEFAULT_SIM_SETTING_ALWAYS_ASK();
    public static final long DEFAULT_SIM_NOT_SET = getAdapterInstance().getConst_DEFAULT_SIM_NOT_SET();

    /**
     * Uses reflection to check whether the framework LenovoAdapter declares
     * getVoiceCallSimSetting(Context). bGVCSSExisted starts from this value and may be cleared by
     * the next static block, while getVoiceCallSimSetting2 keeps using this unmodified result.
     */
    public static final boolean bGVCSSExistedReally = isMethodExisted("com.LenovoFramework.adapter.LenovoAdapter", "getVoiceCallSimSetting", Context.class);
    public static boolean bGVCSSExisted = bGVCSSExistedReally;

    static {
        // For the CT operator, clearing the flag means getVoiceCallSimSetting never asks the
        // adapter and returns the always-ask constant instead. This block must come after
        // bGVCSSExisted's initializer, or that initializer would overwrite the change.
        if (Operaters.CT == getOperator()) bGVCSSExisted = false;
        // The Intents fields are assigned here, not in Intents itself, so they hold values only
        // once IdeafriendAdapter has been initialized. Reading IdeafriendAdapter.Intents fields
        // does not by itself initialize the outer class.
        Intents.EXTRA_CALL_SLOT_ID = getAdapterInstance().getConst_Intent_EXTRA_CALL_SLOT_ID();
        Intents.EXTRA_CALL_FORCE_SLOT = getAdapterInstance().getConst_Intent_EXTRA_CALL_FORCE_SLOT();
        Intents.EXTRA_CALL_IS_IP_CALL = getAdapterInstance().getConst_Intent_EXTRA_CALL_IS_IP_CALL();
        Intents.EXTRA_CALL_IS_VIDEO_CALL = getAdapterInstance().getConst_Intent_EXTRA_CALL_IS_VIDEO_CALL();
        Intents.PHONE_PACKAGE = getAdapterInstance().getConst_Intent_PHONE_PACKAGE();
        Intents.CALL_SETTINGS_CLASS_NAME = getAdapterInstance().getConst_Intent_CALL_SETTINGS_CALSS_NAME();
        Intents.MAIN_CALL_SETTINGS_ACTION = getAdapterInstance().getConst_Intent_MAIN_CALL_SETTINGS_ACTION();
    }

    public static String getVoiceMailNumberDualCard(int slot) {
        return getAdapterInstance().getVoiceMailNumberDualCard(slot);
    }

    public static boolean isNetworkRoamingDualCard(int slot) {
        return getAdapterInstance().isNetworkRoamingDualCard(slot);
    }

    public static int getSimStateDualCard(int iSimId) {
        return getAdapterInstance().getSimStateDualCard(iSimId);
    }

    /**
     * Single-card form of the lookup below, fixed to SLOT1; it can throw the same RemoteException.
     */
    public static CardType getSimCardType() throws RemoteException {
        return getSimCardTypeDualCard(SLOT1);
    }

    /**
     * Maps the adapter's code onto the enum: 0 gives SIM, 1 gives USIM, 2 gives UIM. Any other
     * code, for example -1, falls out of the switch and returns UNKNOW.
     */
    public static CardType getSimCardTypeDualCard(int slot) throws RemoteException {
        int iCardType = getAdapterInstance().getSimCardTypeDualCard(slot);
        CardType defaultCardType = CardType.UNKNOW;
        switch (iCardType) {
            case 0:
                return CardType.SIM;
            case 1:
                return CardType.USIM;
            case 2:
                return CardType.UIM;
        }
        return defaultCardType;
    }

    public static boolean isFDNEnabled() throws RemoteException {
        return getAdapterInstance().isFDNEnabledDualCard(SLOT1);
    }

    public static boolean isFDNEnabledDualCard(int slot)
            throws RemoteException {
        return getAdapterInstance().isFDNEnabledDualCard(slot);
    }

    public static int[] getAdnStorageInfo(int slotId) throws RemoteException {
        return getAdapterInstance().getAdnStorageInfo(slotId);
    }

    public static boolean hasIccCardDualCard(int slot) {
        return getAdapterInstance().hasIccCardDualCard(slot);
    }

    public static int get3GCapabilitySIM() {
        return getAdapterInstance().get3GCapabilitySIM();
    }

    public static boolean isRadioOnDualCard(int iSimId) throws RemoteException {
        return getAdapterInstance().isRadioOnDualCard(iSimId);
    }

    public static boolean handlePinMmiDualCard(String dialString, int iSimId) {
        return getAdapterInstance().handlePinMmiDualCard(dialString, iSimId);
    }

    /**
     * Codes 0 to 3 map in order to MTK, QUALCOMM, INTEL and SPREADTRUM. Any other code, for
     * example 7, returns UNKNOW.
     */
    public static Platform getPlatForm() {
        int iPlatform = getAdapterInstance().getPlatform();
        Platform defaultPlatform = Platform.UNKNOW;
        switch (iPlatform) {
            case 0:
                return Platform.MTK;
            case 1:
                return Platform.QUALCOMM;
            case 2:
                return Platform.INTEL;
            case 3:
                return Platform.SPREADTRUM;
        }
        return defaultPlatform;
    }

    public static Operaters getOperator() {
        // When CMCCToOpenMarket.CMCC_TO_OPEN_MARKET equals 114, OPEN is returned without asking
        // the adapter. Otherwise codes 0 to 5 map in order to CMCC, CU, CT, OPEN, OVERSEA and
        // ORANGE, and any other code maps to UNKNOW.
        if (CMCCToOpenMarket.CMCC_TO_OPEN_MARKET == 114) {
            return Operaters.OPEN;
        }
        int iOperator = getAdapterInstance().getOperater();
        Operaters defaultOperater = Operaters.UNKNOW;
        switch (iOperator) {
            case 0:
                return Operaters.CMCC;
            case 1:
                return Operaters.CU;
            case 2:
                return Operaters.CT;
            case 3:
                return Operaters.OPEN;
            case 4:
                return Operaters.OVERSEA;
            case 5:
                return Operaters.ORANGE;
        }
        return defaultOperater;
    }

    public static boolean queryCellBroadcastSmsActivation(int slot) {
        return getAdapterInstance().queryCellBroadcastSmsActivation(slot);
    }

    /**
     * Reads the LenovoRealAdapter flag only when that adapter was selected; on MTK, Qualcomm or
     * common adapters the result is always false.
     */
    public static boolean isCellBroadcastInIdeafriend() {
        if (isLenovoDevice()) {
            return LenovoRealAdapter.sIsCellBroadcastInIdeafriend;
        } else {
            return false;
        }
    }

    public static boolean activateCellBroadcastSms(boolean isActivate, int slot) {
        return getAdapterInstance().activateCellBroadcastSms(isActivate, slot);
    }

    public static boolean setCellBroadcastSmsConfig(SmsBroadcastConfigInfo[] chSmsList, SmsBroadcastConfigInfo[] langList, int slot) {
        return getAdapterInstance().setCellBroadcastSmsConfig(chSmsList, langList, slot);
    }

    public static SmsBroadcastConfigInfo[] getCellBroadcastSmsConfig(int slot) {
        return getAdapterInstance().getCellBroadcastSmsConfig(slot);
    }

    public static boolean activateCellBroadcastSmsByChanelId(boolean isActivate,
                                                             int chanevelId, int slot) {
        return getAdapterInstance().activateCellBroadcastSmsByChanelId(
                isActivate, chanevelId, slot);
    }

    public static int getDualSimMode(ContentResolver cr) {
        return getAdapterInstance().getDualSimMode(cr);
    }

    /**
     * Falls back to DEFAULT_SIM_SETTING_ALWAYS_ASK, narrowed from long to int, when the framework
     * method is missing or the operator is CT. The cast keeps only the low 32 bits of the
     * constant.
     */
    public static int getVoiceCallSimSetting(Context context) {
        return bGVCSSExisted ?
                getAdapterInstance().getVoiceCallSimSetting(context) : (int) DEFAULT_SIM_SETTING_ALWAYS_ASK;
    }

    /**
     * Same as getVoiceCallSimSetting, but gated only on the reflection result. On CT it still asks
     * the adapter whenever the framework declares the method.
     */
    public static int getVoiceCallSimSetting2(Context context) {
        return bGVCSSExistedReally ?
                getAdapterInstance().getVoiceCallSimSetting(context) : (int) DEFAULT_SIM_SETTING_ALWAYS_ASK;
    }

    /**
     * Off MTK, the adapter's values 1 and 2 are replaced by the SIM id of SLOT1 and SLOT2. For
     * example, a Qualcomm adapter returning 2 yields getSimIdBySlotId(1). Every other value, and
     * every value on MTK, is returned unchanged.
     */
    public static long getSmsSimSetting(ContentResolver cr) {
        long value = getAdapterInstance().getSmsSimSetting(cr);
        if (Platform.MTK != getPlatForm()) {
            if (value == 1) {
                value = SIMInfoWrapper.getDefault().getSimIdBySlotId(
                        SLOT1);
            } else if (value == 2) {
                value = SIMInfoWrapper.getDefault().getSimIdBySlotId(
                        SLOT2);
            }
        }
        return value;
    }

    public static int getRoamingReminderModeSetting(ContentResolver cr) {
        return getAdapterInstance().getRoamingReminderModeSetting(cr);
    }

    public static int isEnableInternetCall(ContentResolver cr) {
        return getAdapterInstance().isEnableInternetCall(cr);
    }

    public static String getVersion() {
        return getAdapterInstance().getVersion();
    }

    public static boolean isTablet() {
        return getAdapterInstance().isTablet();
    }

    public static void listenDualCard(Context ct, PhoneStateListener pStateListener, int interestedEvent, int simID) {
        getAdapterInstance().listenDualCard(ct, pStateListener, interestedEvent, simID);
    }

    public static String getDeviceIdDualCard(Context ctx, int simID) {
        return getAdapterInstance().getDeviceIdDualCard(ctx, simID);
    }

    public static int getSimColorDualCard(Context ctx, int slot) {
        return getAdapterInstance().getSimColorDualCard(ctx, slot);
    }

    public static String getSimDisplayNameDualCard(Context ctx, int slot) {
        return getAdapterInstance().getSimDisplayNameDualCard(ctx, slot);
    }

    public static String getOwnerNumberDualCard(Context ctx, int simID) {
        return getAdapterInstance().getOwnerNumberDualCard(ctx, simID);
    }

    public static boolean setOwnerNumberDualCard(Context ctx, String number,
                                                 int simID) {
        return getAdapterInstance().setOwnerNumberDualCard(ctx, number, simID);
    }

    public static String getIccidDualCard(Context ctx, int simId) {
        return getAdapterInstance().getIccidDualCard(ctx, simId);
    }

    public static int getIccCardEmailCountDualCard(int slot) {
        return getAdapterInstance().getIccCardEmailCountDualCard(slot);
    }

    public static boolean isIccCardSupportEmailDualCard(int slot) {
        return getAdapterInstance().isIccCardSupportEmailDualCard(slot);
    }

    public static int getIccCardAnrCountDualCard(int slot) {
        return getAdapterInstance().getIccCardAnrCountDualCard(slot);
    }

    public static Bitmap getSimSettingIcon(Context context, int slotID) {
        return getAdapterInstance().getSimSettingIcon(context, slotID);
    }

    /**
     * Reflection probes on the framework LenovoAdapter. The second decides whether isSimSlotActive
     * may delegate to the adapter's own isSimSlotActive, which requires the framework to declare
     * isSimSlotActive(Context, int).
     */
    public static final boolean sShowActiveSimCardOnlyMethodExist = isMethodExisted("com.LenovoFramework.adapter.LenovoAdapter", "isShowActiveSimCardOnlyEnabled", Context.class);
    public static final boolean sSimSlotActiveMethodExist = isMethodExisted("com.LenovoFramework.adapter.LenovoAdapter", "isSimSlotActive", Context.class, int.class);

    public static boolean isShowActiveSimCardOnlyEnabled(Context context) {
        return false;
    }

    // a slot counts as active unless the adapter or the radio state says otherwise
    public static boolean isSimSlotActive(Context ctx, int slotId) {
        // Without the framework method, dual-card builds use the slot's radio state, and a
        // RemoteException falls through to the final true. Single-card builds ask the telephony
        // service directly and ignore slotId; a missing service or a RemoteException leaves state
        // at true.
        if (sSimSlotActiveMethodExist) {
            return getAdapterInstance().isSimSlotActive(ctx, slotId);
        } else {
            if (DUALCARD_SUPPORT) {
                try {
                    return getAdapterInstance().isRadioOnDualCard(slotId);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                // asInterface returns null when ServiceManager has no telephony binder registered;
                // the null check then keeps the default true.
                ITelephony iTelephony = ITelephony.Stub.asInterface(ServiceManager
                        .getService(Context.TELEPHONY_SERVICE));
                boolean state = true;
                if (iTelephony != null) {
                    try {
                        state = iTelephony.isRadioOn(ctx.getPackageName());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                return state;
            }
        }
        return true;
    }

    public static String getSimCardImsiBySlotId(Context ctx, int slotId) {
        return getAdapterInstance().getSimCardImsiBySlotId(ctx, slotId);
    }

    public static boolean requestRouteToHost(ConnectivityManager cm, int networkType, int hostAddress, int simID) {
        return getAdapterInstance().requestRouteToHost(cm, networkType, hostAddress, simID);
    }

    public static NetworkInfo getNetworkInfo(ConnectivityManager cm, int networkType, int slotId) {
        return getAdapterInstance().getNetworkInfo(cm, networkType, slotId);
    }

    public static int getCallState(Context ctx, int slotId) {
        return getAdapterInstance().getCallState(ctx, slotId);
    }

    /**
     * SpecialCharSequenceMgrProxy started
     */
    public static boolean SpecialCharSequenceMgrProxy_isCustom() {
        return getAdapterInstance().SpecialCharSequenceMgrProxy_isCustom();
    }

    public static boolean SpecialCharSequenceMgrProxy_handleChars(Context context,
                                                                  String input) {
        return getAdapterInstance().SpecialCharSequenceMgrProxy_handleChars(
                context, input);
    }

    /**
     * Class.forName also initializes the class it loads. An Exception such as
     * ClassNotFoundException is printed, and any other Throwable, such as a linkage error, is
     * swallowed silently; both cases return false.
     */
    public static boolean isClassExisted(String className) {
        boolean bExisted = true;
        try {
            if (Class.forName(className) != null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            System.err.println(e);
            bExisted = false;
        } catch (Throwable e) {
            bExisted = false;
        }
        return bExisted;
    }

    /**
     * getDeclaredMethod finds only methods declared by the class itself, not inherited ones, and
     * this overload matches only a no-argument method. Exceptions are printed and give false;
     * Errors thrown while loading the class are not caught here.
     */
    public static boolean isMethodExisted(String className, String methodName) {
        boolean bExisted = false;
        try {
            Class cls = Class.forName(className);
            cls.getDeclaredMethod(methodName);
            bExisted = true;
        } catch (Exception e) {
            System.err.println(e);
        }
        return bExisted;
    }

    /**
     * getDeclaredField sees only fields declared on the class itself, so a field inherited from a
     * superclass is reported as missing. Exceptions are printed and give false.
     */
    public static boolean isFieldExisted(String className, String fieldName) {
        boolean bExisted = false;
        try {
            Class cls = Class.forName(className);
            cls.getDeclaredField(fieldName);
            bExisted = true;
        } catch (Exception e) {
            System.err.println(e);
        }
        return bExisted;
    }

    /**
     * Parameter types must match exactly, as in the Context.class and int.class probes above. A
     * method with the same name but other parameters gives false.
     */
    public static boolean isMethodExisted(String className, String methodName, Class... parameterTypes) {
        boolean bExisted = false;
        try {
            Class cls = Class.forName(className);
            cls.getDeclaredMethod(methodName, parameterTypes);
            bExisted = true;
        } catch (Exception e) {
            System.err.println(e);
        }
        return bExisted;
    }

    //voice call settings
    public static boolean SMART_CALL_SUPPORT = getAdapterInstance().isSmartCallSupport();
    /**
     * Like SMART_CALL_SUPPORT above, these are non-final values read from the adapter once, during
     * class initialization; this class never reads them from the adapter again.
     */
    public static boolean LE_VOICE_SENCE_SUPPORT = getAdapterInstance().isLeVoiceSenceSupport();
    public static boolean THEME_SUPPORT = getAdapterInstance().isThemeSupport();
    public static String THEME_NAME = getAdapterInstance().getThemeName();

    public static boolean isSupportUsimGroup(int slot) throws RemoteException {
        return getAdapterInstance().isSupportUsimGroup(slot);
    }

    public static int updateUsimGroup(int groupIndex, String newGroupName, int slot) throws RemoteException {
        return getAdapterInstance().updateUsimGroup(groupIndex, newGroupName, slot);
    }

    /**
     * A NullPointerException from the adapter, or a null map, gives an empty list. Otherwise each
     * map entry becomes one LenovoUsimGroup built from the entry's index and name, in the map's
     * iteration order. A RemoteException still reaches the caller.
     */
    public static ArrayList<LenovoUsimGroup> getUsimGroups(int slot) throws RemoteException {
        final ArrayList<LenovoUsimGroup> uGrpsList = new ArrayList<LenovoUsimGroup>();
        Map<Integer, String> uSimGroupMap;
        try {
            uSimGroupMap = getAdapterInstance().getUsimGroups(slot);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return new ArrayList<LenovoUsimGroup>();
        }
        if (uSimGroupMap != null) {
            for (Map.Entry<Integer, String> entry : uSimGroupMap.entrySet()) {
                int uGroupIndex = entry.getKey();
                String uGroupAlpTag = entry.getValue();
                Log.i("KING", "IdeafriendAdapter uGroupIndex = " + uGroupIndex + " uGroupAlpTag = " + uGroupAlpTag);
                LenovoUsimGroup usimGroup = new LenovoUsimGroup(uGroupIndex, uGroupAlpTag);
                uGrpsList.add(usimGroup);
            }
        }
        return uGrpsList;
    }

    public static int insertUsimGroup(String grpName, int slot) throws RemoteException {
        return getAdapterInstance().insertUsimGroup(grpName, slot);
    }

    public static int addContactToGroup(int contactSimIndex, int groupIndex, int slot) throws RemoteException {
        return getAdapterInstance().addContactToGroup(contactSimIndex, groupIndex, slot);
    }

    public static int addContactToGroup(String name, String number, String[] anrNumbers, String email, int groupIndex, int slot) throws RemoteException {
        return getAdapterInstance().addContactToGroup(name, number, anrNumbers, email, groupIndex, slot);
    }

    public static int removeContactFromGroup(int contactSimIndex, int groupIndex, int slot) throws RemoteException {
        return getAdapterInstance().removeContactFromGroup(contactSimIndex, groupIndex, slot);
    }

    public static int removeContactFromGroup(String name, String number, String[] anrNumbers, String email, int groupIndex, int slot) throws RemoteException {
        return getAdapterInstance().removeContactFromGroup(name, number, anrNumbers, email, groupIndex, slot);
    }

    public static int getUsimGroupNameMaxLen(int slot) throws RemoteException {
        return getAdapterInstance().getUsimGroupNameMaxLen(slot);
    }

    public static int getUsimGroupMaxCount(int slot) throws RemoteException {
        return getAdapterInstance().getUsimGroupMaxCount(slot);
    }

    public static int deleteUsimGroup(String grpName, int slot) throws RemoteException {
        return getAdapterInstance().deleteUsimGroup(grpName, slot);
    }

    public static int deleteUsimGroup(int grpIndex, int slot) throws RemoteException {
        return getAdapterInstance().deleteUsimGroup(grpIndex, slot);
    }

    public static Uri getSimUriDualCard(int slot) {
        return getAdapterInstance().getSimUriDualCard(slot);
    }

    public static class Intents {
        public static String EXTRA_CALL_SLOT_ID;
        public static String EXTRA_CALL_FORCE_SLOT;
        public static String EXTRA_CALL_IS_IP_CALL;
        public static String EXTRA_CALL_IS_VIDEO_CALL;
        public static String PHONE_PACKAGE;
        public static String CALL_SETTINGS_CLASS_NAME;
        public static String MAIN_CALL_SETTINGS_ACTION;
    }

    public static boolean getTDLTEOnlyEnable(Context context) {
        return getAdapterInstance().getTDLTEOnlyEnable(context);
    }

    /**
     * Assigned by the static block below and by updateMinMatch. getSystemMinMatch ignores this
     * field and asks the adapter directly.
     */
    public static int MIN_MATCH;

    static {
        // Starts at 7. A missing preference counts as withElevenType, which takes the adapter's
        // getMinMatch; any other stored type keeps 7. Any exception during the preference lookup
        // also falls back to the adapter's value.
        int minMatch = 7;
        try {
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(ContactsApplication.getInstance());
            int nType = sp.getInt("pref_key_number_match_style",
                    DisplayPreferenceFragment.NumberMatchStyleType.withElevenType);
            if (nType == DisplayPreferenceFragment.NumberMatchStyleType.withElevenType) {
                minMatch = getAdapterInstance().getMinMatch();
            } else {
                minMatch = 7;
            }
        } catch (Exception e) {
            minMatch = getAdapterInstance().getMinMatch();
        }

        MIN_MATCH = minMatch;
    }

    /**
     * Creates the adapter lazily on the first call, with no locking. A Lenovo product gets
     * LenovoRealAdapter. Otherwise LenovoRealAdapter is used only when the Lenovo contacts
     * provider exists and the framework LenovoAdapter class loads. Failing that, reflection picks
     * MTK before Qualcomm, with CommonAdapter last. mIsLenovoDevice is set to match each choice.
     */
    private static IdeafriendAdapterInterface getAdapterInstance() {
        if (null == mInterface) {
            if (ContactsUtils.judgeLenovoProduct()) {
                mInterface = new LenovoRealAdapter();
                mIsLenovoDevice = true;
                Log.e(TAG, "maods getAdapterInstance ,mIsLenovoDevice=" + mIsLenovoDevice);
            } else {
                boolean judged = ContactsUtils.hasLenovoContactsProvider();
                try {
                    // probes that the framework adapter class can be loaded
                    boolean test = LenovoAdapter.DUALCARD_SUPPORT;
                } catch (NoClassDefFoundError e) {
                    e.printStackTrace();
                    judged = false;
                }
                // A NoClassDefFoundError from the probe above overrides a positive provider check,
                // so a missing framework class always leads to one of the platform adapters.
                if (judged) {
                    mInterface = new LenovoRealAdapter();
                    mIsLenovoDevice = true;
                } else {
                    if (judgeMtkPlatform()) {
                        Log.i(TAG, "maods mtk platform");
                        mInterface = new MtkAdapter();
                    } else if (judgeQualcommPlatform()) {
                        Log.i(TAG, "maods qualcomm platform");
                        mInterface = new QualcommAdapter();
                    } else {
                        Log.i(TAG, "maods common platform");
                        mInterface = new CommonAdapter();
                    }
                    Log.e(TAG, "maods manufacture:" + Build.MANUFACTURER);
                    Log.e(TAG, "maods model:" + Build.MODEL);
                    mIsLenovoDevice = false;
                }
                Log.i(TAG, "maods getAdapterInstance 2+,mIsLenovoDevice=" + mIsLenovoDevice);
            }
        }
        return mInterface;
    }

    /**
     * Both branches return mIsLenovoDevice. The first call only makes sure an adapter was chosen,
     * because that choice is what sets the flag, and then marks mTested.
     */
    public static boolean isLenovoDevice() {
        if (mTested) {
            if (!mIsLenovoDevice)
                Log.i(TAG, "maods mIsLenovoDevice:" + mIsLenovoDevice);
            return mIsLenovoDevice;
        } else {
            getAdapterInstance();
            mTested = true;
            if (!mIsLenovoDevice)
                Log.i(TAG, "maods mIsLenovoDevice:" + mIsLenovoDevice);
            return mIsLenovoDevice;
        }
    }

    /**
     * True when TelephonyManager itself declares a field named mtkGeminiSupport. This is tested
     * before Qualcomm, so a device that passes both checks gets MtkAdapter.
     */
    private static boolean judgeMtkPlatform() {
        if (isFieldExisted("android.telephony.TelephonyManager", "mtkGeminiSupport")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses isClassExisted, so any exception or linkage error while loading MSimTelephonyManager
     * counts as not Qualcomm.
     */
    private static boolean judgeQualcommPlatform() {
        if (isClassExisted("android.telephony.MSimTelephonyManager")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * These are evaluated after the MIN_MATCH block, still during class initialization, from the
     * cached adapter.
     */
    public static final boolean TELECOM_DEEP_SUPPORT = getAdapterInstance()
            .isTeleComDeepSupport();
    public static final boolean SUPPROT_SIM_IMSI = getAdapterInstance().isSimIMSISupport();

    public static boolean MESSAGE_SUPPORT = getAdapterInstance().isMessageSupport();

    public static boolean VOICE_SUPPORT = getAdapterInstance().isVoiceSupport();

    public static final long SMS_SIM_AUTO = getAdapterInstance().getSMS_SIM_AUTO();

    /**
     * The test is the reverse of the static block's. Here only withSevenType picks 7, and any
     * other type, including an unknown one, takes the adapter's value. Example: withElevenType
     * gives getMinMatch().
     */
    public static void updateMinMatch(int nType) {
        final int minMatch;
        if (nType == DisplayPreferenceFragment.NumberMatchStyleType.withSevenType) {
            minMatch = 7;
        } else {
            minMatch = getAdapterInstance().getMinMatch();
        }

        MIN_MATCH = minMatch;
    }

    //whether the DSDA feature is supported or not
    public static final boolean DSDA_SUPPORT = getAdapterInstance().isDSDASupport();

    //ua profile url
    public static String UA_PROFILE_URL = getAdapterInstance().getUAProfileUrl();

    /**
     * Always returns the adapter's own value, whatever the stored preference or the current
     * MIN_MATCH.
     */
    public static int getSystemMinMatch() {
        return getAdapterInstance().getMinMatch();
    }

}
