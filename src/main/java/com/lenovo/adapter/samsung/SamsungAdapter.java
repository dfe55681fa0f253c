/*
 * Answers the adapter interface's queries about telephony, dual SIM, security lists, cell
 * broadcast and USIM groups with fixed results, ignoring every argument. Boolean checks report
 * false. Numeric queries report 0, except the platform, operator and SIM-type values. Object
 * queries report null, so callers must treat null as "not available". The class holds no mutable
 * fields, so calls may come in any order and from any thread without changing later answers.
 */
package com.lenovo.adapter.samsung;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;

import com.android.internal.telephony.gsm.SmsBroadcastConfigInfo;
import com.lenovo.adapter.IdeafriendAdapterInterface;

import java.util.Map;

/**
 * No method depends on instance state, so one shared instance answers exactly as several would.
 */
public class SamsungAdapter implements IdeafriendAdapterInterface{
	/**
	 * Fixed platform code returned by getPlatform; it is the only field and is never reassigned.
	 */
	private static final int PLATFORM=4;
	/**
	 * Reports 0 without reading the resolver, so a null contentResolver is accepted here.
	 */
	@Override
	public int isEnableInternetCall(ContentResolver contentResolver) {
		return 0;
	}

	/**
	 * Returns false, while the DualCard methods below still accept a phoneId or slot and give the
	 * same answer for any index, negative or out of range included.
	 */
	@Override
	public boolean isDualCardSupport() {
		return false;
	}

	/**
	 * Returns 0 and does not read the resolver.
	 */
	@Override
	public long getSmsSimSetting(ContentResolver contentResolver) {
		return 0;
	}

	@Override
	public int getRoamingReminderModeSetting(ContentResolver contentResolver) {
		return 0;
	}

	@Override
	public int getDualSimMode(ContentResolver contentResolver) {
		return 0;
	}

	@Override
	public int getVoiceCallSimSetting(Context context) {
		return 0;
	}

	/**
	 * Returns null, so callers that format or compare the project name must check for null first.
	 */
	@Override
	public String getProjectNameStr() {
		return null;
	}

	/**
	 * Returns the literal 3 on every call, unlike getPlatform, which returns a named field.
	 */
	@Override
	public int getOperater() {
		return 3;
	}

	/**
	 * Returns PLATFORM, which is 4 and is the one value in the class kept in a field.
	 */
	@Override
	public int getPlatform() {
		return PLATFORM;
	}

	@Override
	public String getVersion() {
		return null;
	}

	@Override
	public boolean isTablet() {
		return false;
	}


	/**
	 * Declares RemoteException but never throws it; the index is not range-checked, and every
	 * index yields false.
	 */
	@Override
	public boolean isRadioOnDualCard(int index) throws RemoteException {
		return false;
	}
	
	/**
	 * These getConst_ setting codes all return 0, so they cannot be told apart from one another or
	 * from the 0 that getSmsSimSetting and getSMS_SIM_AUTO report.
	 */
	@Override
	public long getConst_DEFAULT_SIM_SETTING_ALWAYS_ASK() {
		return 0;
	}

	@Override
	public int getConst_DUAL_SIM_MODE_SETTING_DEFAULT() {
		return 0;
	}

	@Override
	public long getConst_VOICE_CALL_SIM_SETTING_INTERNET() {
		return 0;
	}

	@Override
	public long getConst_DEFAULT_SIM_NOT_SET() {
		return 0;
	}

	@Override
	public boolean isVideoCallSupport() {
		return false;
	}



	/**
	 * Every Intent name getter returns null, so code that builds an Intent from them gets a null
	 * class name, action, package or extra key.
	 */
	@Override
	public String getConst_Intent_CALL_SETTINGS_CALSS_NAME() {
		return null;
	}

	@Override
	public String getConst_Intent_MAIN_CALL_SETTINGS_ACTION() {
		return null;
	}

	@Override
	public String getConst_Intent_PHONE_PACKAGE() {
		return null;
	}

	@Override
	public String getConst_Intent_EXTRA_CALL_FORCE_SLOT() {
		return null;
	}

	@Override
	public String getConst_Intent_EXTRA_CALL_IS_IP_CALL() {
		return null;
	}

	@Override
	public String getConst_Intent_EXTRA_CALL_IS_VIDEO_CALL() {
		return null;
	}

	@Override
	public String getConst_Intent_EXTRA_CALL_SLOT_ID() {
		return null;
	}

	/**
	 * The security-list methods return false or 0 without touching the context or number. A number
	 * is therefore never reported as being in either list, and deletions report false.
	 */
	@Override
	public boolean isLenovoSecuritySupport() {
		return false;
	}

	@Override
	public boolean lenovoSecure_IsEnable() {
		return false;
	}

	@Override
	public boolean lenovoSecure_delFromBlack(Context context, int listType,String numberMatch) {
		return false;
	}

	@Override
	public boolean lenovoSecure_delFromWhite(Context context, String numberMatch) {
		return false;
	}

	@Override
	public boolean lenovoSecure_inList(Context context, String numberMatch, int listType,int msg) {
		return false;
	}

	@Override
	public boolean lenovoSecure_isInBlack(Context context, int softEnable,String MnumberMatch) {
		return false;
	}

	@Override
	public boolean lenovoSecure_isInWhite(Context context, String MnumberMatch) {
		return false;
	}

	@Override
	public boolean isSmartCallSupport() {
		return false;
	}

	@Override
	public boolean isLeVoiceSenceSupport() {
		return false;
	}

	@Override
	public boolean isThemeSupport() {
		return false;
	}

	@Override
	public String getThemeName() {
		return null;
	}

	/**
	 * Returns 0, and every lenovoSecure result constant below is also 0, so this return compares
	 * equal to SUCCESS, FAILED, EXISTED and FORBIDDEN alike.
	 */
	@Override
	public int lenovoSecure_insertToList(Context mContext, String name,String numberMatch, int listType, int filterType) {
		return 0;
	}

	/**
	 * Empty body, so the listener is never registered and receives no callbacks for any events
	 * mask or phoneId.
	 */
	@Override
	public void listenDualCard(Context mContext, PhoneStateListener listener,int events, int phoneId) {
		
	}

	@Override
	public String getOwnerNumberDualCard(Context mContext, int phoneId) {
		return null;
	}

	@Override
	public String getSimDisplayNameDualCard(Context mContext, int phoneId) {
		return null;
	}

	@Override
	public int getIccCardAnrCountDualCard(int phoneId) {
		return 0;
	}

	@Override
	public int getIccCardEmailCountDualCard(int phoneId) {
		return 0;
	}

	@Override
	public boolean hasIccCardDualCard(int phoneId) {
		return false;
	}

	@Override
	public int getSimStateDualCard(int phoneId) {
		return 0;
	}

	@Override
	public String getVoiceMailNumberDualCard(int phoneId) {
		return null;
	}

	@Override
	public Uri getSimUriDualCard(int phoneId) {
		return null;
	}

	@Override
	public Bitmap getSimSettingIcon(Context mContext, int iccId) {
		return null;
	}

	@Override
	public boolean setOwnerNumberDualCard(Context mContext, String saveNumber,int subId) {
		return false;
	}

	@Override
	public int getSimColorDualCard(Context mContext, int phoneId) {
		return 0;
	}

	/**
	 * Returns null rather than an empty array, so callers must null-check before reading storage
	 * counts.
	 */
	@Override
	public int[] getAdnStorageInfo(int phoneId) throws RemoteException {
		return null;
	}

	@Override
	public boolean isFDNEnabled() throws RemoteException {
		return false;
	}

	@Override
	public boolean isFDNEnabledDualCard(int phoneId) throws RemoteException {
		return false;
	}

	@Override
	public boolean isIccCardSupportEmailDualCard(int phoneId) {
		return false;
	}

	@Override
	public boolean isIccCardSupportSlaveFieldDualCard(int phoneId) {
		return false;
	}

	@Override
	public boolean handlePinMmiDualCard(String dialString, int slot) {
		return false;
	}

	@Override
	public boolean isNetworkRoamingDualCard(int phoneId) {
		return false;
	}

	/**
	 * Returns the literal 3, the same value getSimCardTypeDualCard gives for any slot, so the
	 * single and per-slot queries agree.
	 */
	@Override
	public int getSimCardType() throws RemoteException {
		return 3;
	}

	@Override
	public String getDeviceIdDualCard(Context context, int phoneId) {
		return null;
	}

	@Override
	public String getIccidDualCard(Context context, int phoneId) {
		return null;
	}

	@Override
	public int getSimCardTypeDualCard(int slotId) throws RemoteException {
		
		return 3;
	}

	
	@Override
	public int getMinMatch() {
		return 0;
	}

	@Override
	public boolean isMessageSupport() {
		return false;
	}

	@Override
	public int lenovoSecure_insertToBlack(Context context, int listType,
			String number) {
		return 0;
	}
	
	/**
	 * SUCCESS, FAILED, EXISTED and FORBIDDEN all return 0 here, so these constants cannot
	 * distinguish one outcome from another.
	 */
	@Override
	public int lenovoSecure_getConst_SUCCESS() {
		return 0;
	}

	@Override
	public int lenovoSecure_getConst_FAILED() {
		return 0;
	}

	@Override
	public int lenovoSecure_getConst_EXISTED() {
		return 0;
	}

	@Override
	public int lenovoSecure_getConst_FORBIDDEN() {
		return 0;
	}

	/**
	 * The list-type codes from NONE through SMS are likewise all 0, so a listType built from them
	 * carries no distinction; the list methods never read it anyway.
	 */
	@Override
	public int lenovoSecure_getConst_ListTable_TYPE_NONE() {
		return 0;
	}

	@Override
	public int lenovoSecure_getConst_ListTable_TYPE_WHITE() {
		return 0;
	}

	@Override
	public int lenovoSecure_getConst_ListTable_TYPE_BLACK() {
		return 0;
	}

	@Override
	public int lenovoSecure_getConst_ListTable_TYPE_ALL() {
		return 0;
	}

	@Override
	public int lenovoSecure_getConst_ListTable_TYPE_PRIVATE() {
		return 0;
	}

	@Override
	public int lenovoSecure_getConst_ListTable_TYPE_CALL() {
		return 0;
	}

	@Override
	public int lenovoSecure_getConst_ListTable_TYPE_SMS() {
		return 0;
	}

	@Override
	public boolean isVoiceSupport() {
		return false;
	}

	@Override
	public boolean isTeleComDeepSupport() {
		return false;
	}

	@Override
	public String getSimCardImsiBySlotId(Context context, int slot_id) {
		return null;
	}

	@Override
	public String getUAProfileUrl() {
		return null;
	}

	@Override
	public boolean isSimIMSISupport() {
		return false;
	}

	@Override
	public boolean isSimSlotActive(Context context, int slot) {
		return false;
	}

	/**
	 * Cell broadcast queries and setters return false and config reads return null, whatever
	 * slotId, channel or language arrays are passed. Null arrays are accepted because they are
	 * never read.
	 */
	@Override
	public boolean queryCellBroadcastSmsActivation(int slotId) {
		return false;
	}

	@Override
	public boolean SpecialCharSequenceMgrProxy_isCustom() {
		return false;
	}

	@Override
	public boolean SpecialCharSequenceMgrProxy_handleChars(Context context, String input) {
		return false;
	}

	@Override
	public boolean activateCellBroadcastSms(boolean activate, int slotId) {
		return false;
	}

	@Override
	public int get3GCapabilitySIM() {
		return 0;
	}
	
	@Override
	public boolean setCellBroadcastSmsConfig(SmsBroadcastConfigInfo[] channels,
			SmsBroadcastConfigInfo[] languages, int slotId) {
		return false;
	}
	
	@Override
	public boolean activateCellBroadcastSmsByChanelId(boolean activate,
			int index, int slotId) {
		return false;
	}
	

	@Override
	public SmsBroadcastConfigInfo[] getCellBroadcastSmsConfig(int slotId) {
		return null;
	}

	@Override
	public long getSMS_SIM_AUTO() {
		return 0;
	}


	@Override
	public boolean isDSDASupport() {
		return false;
	}

	/**
	 * Returns false for any host address and slot, and getNetworkInfo below returns null, so
	 * callers need a fallback when neither a route nor network info is provided.
	 */
	@Override
	public boolean requestRouteToHost(ConnectivityManager connectivityManager, int networkType, int hostAddress, int slotId) {
		return false;
	}
	
	@Override
	public NetworkInfo getNetworkInfo(ConnectivityManager connectivityManager,int networkType, int slotId) {
		return null;
	}
	
    /**
     * Returns 0 for any slot without reading the context.
     */
    @Override
    public int getCallState(Context context, int slotId) {
        return 0;
    }
    
	@Override
	public int lenovoSecure_insertToWhite(Context context, String number) {
		return 0;
	}

	@Override
	public boolean getTDLTEOnlyEnable(Context context) {
		return false;
	}

	/**
	 * The USIM group methods declare RemoteException, but none of them throws it. Support is
	 * reported as false, getUsimGroups returns null rather than an empty map, and the
	 * int-returning methods give 0.
	 */
	@Override
    public boolean isSupportUsimGroup(int subId) throws RemoteException{
		return false;
	}

	@Override
    public Map<Integer, String> getUsimGroups(int subId) throws RemoteException{
		return null;
	}

	@Override
	public int insertUsimGroup(String grpName, int subId) throws RemoteException{
		return 0;
	}

	@Override
	public int updateUsimGroup(int grpId, String name, int subId) throws RemoteException{
		return 0;
	}

	@Override
	public int addContactToGroup(int contactIndex, int groupId, int subId) throws RemoteException{
		return 0;
	}

	@Override
	public int addContactToGroup(String tag, String number, String[] anrs, String email, int grpId, int subId) throws RemoteException{
		return 0;
	}

	 @Override
    public int removeContactFromGroup(int contactIndex, int groupId, int subId) throws RemoteException{
		return 0;
	}

	@Override
	public int removeContactFromGroup(String tag, String number,
			String[] anrs, String email, int grpId, int subId) throws RemoteException {
		return 0;
	}	

	/**
	 * The name-length and group-count limits are both 0 here, so a caller that sizes input by them
	 * has room for no name and no group.
	 */
	@Override
	public int getUsimGroupNameMaxLen(int subId) throws RemoteException {
		return 0;
	}

	@Override
	public int getUsimGroupMaxCount(int subId)throws RemoteException {
		return 0;
	}

	@Override
	public int deleteUsimGroup(String grpName, int subId)
			throws RemoteException {
		return 0;
	}

	@Override
	public int deleteUsimGroup(int grpId, int subId) throws RemoteException {
		return 0;
	}

}
