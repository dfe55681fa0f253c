/*
 * Defines the telephony adapter contract that callers use to query and drive dual-SIM phone
 * features: network routing, SIM and ICC state, USIM contact groups, cell-broadcast settings,
 * call-blocking lists and device capability flags. It holds no state or logic of its own, since
 * every method is abstract and each card argument is resolved by whatever implementation is
 * supplied. Constants reach callers in two ways: the static final fields are compiled into calling
 * classes, while the getConst_ methods are read at run time from the implementation.
 */
package com.lenovo.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;

import com.android.internal.telephony.gsm.SmsBroadcastConfigInfo;

import java.util.Map;

public interface IdeafriendAdapterInterface {
    /**
     * Interface fields are implicitly public static final, and these are compile-time constants,
     * so their values are copied into calling classes when those are compiled; changing one means
     * recompiling every caller. CARDTYPE_UNKNOWN is 3, after SIM 0, USIM 1 and UIM 2.
     */
    static final int CARDTYPE_USIM = 1;
    static final int CARDTYPE_SIM = 0;
    static final int CARDTYPE_UIM =2;
    static final int CARDTYPE_UNKNOWN = 3;
    /**
     * Operator codes are declared out of numeric order but run from 0 to 6 with no gaps, with
     * OPERATORS_UNKNOWN the highest.
     */
    static final int OPERATORS_OVERSEA = 4;
    static final int OPERATORS_OPEN = 3;
    static final int OPERATORS_CT = 2;
    static final int OPERATORS_CU = 1;
    static final int OPERATORS_CMCC = 0;
    static final int OPERATORS_ORANGE = 5;
    static final int OPERATORS_UNKNOWN = 6;
    /**
     * PLATFORM_UNKNOWN is 4 while 3 belongs to another platform value, so code must compare with
     * the named constants rather than treat the largest or last-declared value as unknown.
     */
    static final int PLATFORM_MTK = 0;
    static final int PLATFORM_QUALCOMM = 1;
    static final int PLATFORM_INTEL = 2;
    static final int PLATFORM_UNKNOWN = 4;
    static final int PLATFORM_SPREADTRUM = 3;
    /**
     * Slot indices are zero-based: SLOT1 is 0 and SLOT2 is 1.
     */
    static final int SLOT1 = 0;
    static final int SLOT2 = 1;

    /**
     * Each routing call pairs the platform ConnectivityManager and a network type with a simId, so
     * the same network type can be asked about per card.
     */
    NetworkInfo getNetworkInfo(ConnectivityManager connMgr, int networkType, int simId);

    boolean requestRouteToHost(ConnectivityManager connMgr, int networkType,
            int hostAddress, int simId);
    
    int getVoiceCallSimSetting(Context context);
    
    int getRoamingReminderModeSetting(ContentResolver resolver);
    
    boolean isDSDASupport();
    
    boolean isDualCardSupport();
    
    Bitmap getSimSettingIcon(Context context, int simId);

    int getCallState(Context context, int simId);
    
    String getIccidDualCard(Context context, int simId);
    
    int getSimColorDualCard(Context context, int simId);
    
    boolean isIccCardSupportEmailDualCard(int simId);
    
    void listenDualCard(Context context, PhoneStateListener listener,
            int events, int simId);
    
    String getVoiceMailNumberDualCard(int simId);
    
    int getIccCardAnrCountDualCard(int simId);
    
    int getIccCardEmailCountDualCard(int simId);
    
    boolean hasIccCardDualCard(int simId);
    
    String getDeviceIdDualCard(Context context, int simId);
    
    boolean setOwnerNumberDualCard(Context context, String OwnerNumber, int simId);
    
    boolean handlePinMmiDualCard(String pinText, int simId);
    
    /**
     * Many ICC and USIM methods declare the checked RemoteException, so callers must catch or
     * rethrow it; the methods without a throws clause need no such handling.
     */
    boolean isFDNEnabledDualCard(int simId) throws RemoteException;
    
    String getSimDisplayNameDualCard(Context context, int simId);
    
    boolean isRadioOnDualCard(int slot) throws RemoteException;
    
    String getOwnerNumberDualCard(Context context, int simId);
    
    boolean isNetworkRoamingDualCard(int simId);
    
    boolean isIccCardSupportSlaveFieldDualCard(int simId);
    
    /**
     * The card argument is named simId, slot, subscription or subId depending on the method, but
     * all are plain int, so a swapped or wrongly based value compiles without complaint.
     */
    Uri getSimUriDualCard(int subscription);
    
    int[] getAdnStorageInfo(int simId) throws RemoteException;
    
    int insertUsimGroup(String GroupName, int simId) throws RemoteException;
    
    int updateUsimGroup(int GroupId, String GroupName, int simId) throws RemoteException;
    
    /**
     * deleteUsimGroup, addContactToGroup and removeContactFromGroup each have two overloads: one
     * names the target by int id, the other by name (and, for contacts, number, emails and anr
     * tag) while still taking the group as an int.
     */
    int deleteUsimGroup(int GroupId, int slot) throws RemoteException;
    
    int deleteUsimGroup(String GroupName, int slot) throws RemoteException;
    
    int getUsimGroupMaxCount(int slot) throws RemoteException;
    
    int getUsimGroupNameMaxLen(int slot) throws RemoteException;
    
    Map<Integer, String> getUsimGroups(int simId) throws RemoteException;
    
    boolean isSupportUsimGroup(int simId) throws RemoteException;
    
    int addContactToGroup(int contactId, int GroupId, int slot) throws RemoteException;
    
    int addContactToGroup(String Name, String Number, String[] Emails, String Anrtag, int GroupId,
            int simId) throws RemoteException;
    
    int removeContactFromGroup(int contactId, int GroupId, int slot) throws RemoteException;
    
    int removeContactFromGroup(String Name, String Number, String[] Emails, String Anrtag,
            int GroupId, int slot) throws RemoteException;
    
    /**
     * Channel and language settings travel as SmsBroadcastConfigInfo arrays from the internal
     * telephony package, so this interface only compiles against a framework that exposes that
     * class.
     */
    boolean setCellBroadcastSmsConfig(SmsBroadcastConfigInfo[] chanelIds, SmsBroadcastConfigInfo[] langs,
            int simId);
    
    boolean activateCellBroadcastSms(boolean activate, int simId);
    
    boolean queryCellBroadcastSmsActivation(int simId);
    
    SmsBroadcastConfigInfo[] getCellBroadcastSmsConfig(int simId);
    
    int get3GCapabilitySIM();
    
    long getSMS_SIM_AUTO();
    
    long getSmsSimSetting(ContentResolver resolver);
    
    int isEnableInternetCall(ContentResolver resolver);
    
    boolean getTDLTEOnlyEnable(Context context);
    
    /**
     * getSimCardType and isFDNEnabled take no slot argument, unlike their DualCard counterparts,
     * which take one.
     */
    int getSimCardType() throws RemoteException;
    
    int getSimCardTypeDualCard(int slot) throws RemoteException;
    
    boolean isFDNEnabled() throws RemoteException;

    int getSimStateDualCard(int slot);
    
    String getSimCardImsiBySlotId(Context context, int slot);
    
    boolean isSimSlotActive(Context context, int slot);
    
    String getProjectNameStr();
    
    String getConst_Intent_PHONE_PACKAGE();
    
    String getConst_Intent_CALL_SETTINGS_CALSS_NAME();
    
    String getConst_Intent_MAIN_CALL_SETTINGS_ACTION();
        
	String getConst_Intent_EXTRA_CALL_FORCE_SLOT();
	
	String getConst_Intent_EXTRA_CALL_IS_VIDEO_CALL();
	
	String getConst_Intent_EXTRA_CALL_IS_IP_CALL();
	
	String getConst_Intent_EXTRA_CALL_SLOT_ID();

    int getMinMatch();
    
    /**
     * These getConst_ values are returned through method dispatch rather than as fields, so each
     * implementation supplies its own value and callers pick it up without being recompiled.
     */
    long getConst_DEFAULT_SIM_NOT_SET();
    
    int getConst_DUAL_SIM_MODE_SETTING_DEFAULT();
	
    long getConst_DEFAULT_SIM_SETTING_ALWAYS_ASK();
	
	long getConst_VOICE_CALL_SIM_SETTING_INTERNET();
	
	boolean isVideoCallSupport();

	boolean isSmartCallSupport();
	
	boolean lenovoSecure_isInWhite(Context context, String inPutNumber);
	
	boolean lenovoSecure_isInBlack(Context context,int listType, String inPutNumber);
	
	boolean lenovoSecure_IsEnable();
	
	int lenovoSecure_insertToBlack(Context context, int subId, String number);
	
	int lenovoSecure_insertToWhite(Context context, String number);
		
	boolean lenovoSecure_delFromBlack(Context context, int subId, String number);
	
	boolean lenovoSecure_delFromWhite(Context context, String number);
	
	boolean lenovoSecure_inList(Context context, String number, int listType, int subId);
	
	int lenovoSecure_insertToList(Context context, String number, String content,
            int subscription, int listType);

    boolean SpecialCharSequenceMgrProxy_handleChars(Context context, String input);
    
    boolean SpecialCharSequenceMgrProxy_isCustom();

    boolean isVoiceSupport();

    boolean isLenovoSecuritySupport();

    boolean isTablet();

    String getThemeName();
    
    String getUAProfileUrl();
    
    String getVersion();
	
	int getDualSimMode(ContentResolver contentResolver);
	
	boolean activateCellBroadcastSmsByChanelId(boolean activate, int subid, int subscription);
	
	int getOperater();
	
	int getPlatform();
	
	boolean isMessageSupport();
	
	boolean isThemeSupport();
	
	boolean isLeVoiceSenceSupport();
	
	boolean isTeleComDeepSupport();
	
	boolean isSimIMSISupport();
	
	/**
	 * The list types and result codes for the lenovoSecure_ methods are also supplied at run time;
	 * the insert methods return int, and the SUCCESS, FAILED, EXISTED and FORBIDDEN getters expose
	 * the int codes the implementation defines.
	 */
	int lenovoSecure_getConst_ListTable_TYPE_NONE();
	
	int lenovoSecure_getConst_ListTable_TYPE_WHITE();

	int lenovoSecure_getConst_ListTable_TYPE_BLACK();
	
	int lenovoSecure_getConst_ListTable_TYPE_SMS();

	int lenovoSecure_getConst_ListTable_TYPE_CALL();

	int lenovoSecure_getConst_ListTable_TYPE_PRIVATE();

	int lenovoSecure_getConst_ListTable_TYPE_ALL();
	
	int lenovoSecure_getConst_SUCCESS();
	
	int lenovoSecure_getConst_FAILED();

	int lenovoSecure_getConst_EXISTED();

	int lenovoSecure_getConst_FORBIDDEN();
}
