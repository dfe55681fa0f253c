/*
 * Supplies a single-card implementation of the adapter interface: most methods return fixed values
 * such as false, 0 or null, while a few read live state from TelephonyManager, the ITelephony and
 * SIM phonebook binder services, ConnectivityManager or the ADN content provider. Slot ids are
 * accepted everywhere, but only hasIccCardDualCard hands one to a system service; the other
 * queries answer for the default card. getSimCardType infers the card type from the current
 * network type, and getSimCardTypeDualCard, getSimDisplayNameDualCard and
 * isIccCardSupportEmailDualCard build on that result. Slot activity flows from isSimSlotActive
 * through isRadioOnDualCard to getSimStateDualCard. Several methods take their Context from
 * ContactsApplication.getInstance(), so that application object must exist before they are called.
 */
package com.lenovo.adapter.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.IIccPhoneBook;
import com.android.internal.telephony.ITelephony;
import com.android.internal.telephony.gsm.SmsBroadcastConfigInfo;
import com.lenovo.adapter.IdeafriendAdapterInterface;
import com.lenovo.ideafriend.base.activity.ContactsApplication;

import java.util.Map;

/**
 * Holds no fields, so instances share no state and each call reads the system services afresh.
 */
public class CommonAdapter implements IdeafriendAdapterInterface {

    @Override
    public boolean isDualCardSupport() {
        return false;
    }

    @Override
    public boolean isLenovoSecuritySupport() {
        return false;
    }

    @Override
    public int get3GCapabilitySIM() {
        return 0;
    }
    
    @Override
    public int[] getAdnStorageInfo(int slot_id) throws RemoteException {
        // These four defaults are returned unchanged when either size from the card is zero; only
        // the first two entries are ever replaced, so the last two keep the values set here.
        int status[] = {250, 250, 20, 13};
            // A RemoteException from getAdnRecordsSize propagates to the caller, and the slot id
            // plays no part in choosing the card.
            IIccPhoneBook iccIpb = IIccPhoneBook.Stub
                    .asInterface(ServiceManager.getService("simphonebook"));
            // 28474 is the EF_ADN file id
            int[] storageInfo = iccIpb.getAdnRecordsSize(28474);
            // Index 0 is used as the record size and index 1 as the total size; maxAdnCount starts
            // as the raw total and becomes a record count only inside the guard below.
            int recordSize = storageInfo[0];
            int maxSize = storageInfo[1];
            int maxAdnCount = storageInfo[1];
            // The records in use are the entries stored on the card.
            Cursor adn = ContactsApplication.getInstance().getContentResolver()
                    .query(getSimUriDualCard(slot_id), null, null, null, null);
            // A null cursor counts as zero used entries, so the free count then equals the
            // capacity; the cursor is closed right after counting so it is not held open.
            int anrRecordCount = adn == null ? 0 : adn.getCount();
            if (adn != null) {
                adn.close();
            }
            // The guard keeps the division from dividing by zero and leaves the defaults in place
            // when the card reports no usable size.
            if (recordSize != 0 && maxSize != 0) {
                // Capacity is total bytes over bytes per record. For example, a 7000-byte file
                // with 28-byte records gives 250 entries; with 40 entries stored on the card the
                // free count becomes 210.
                maxAdnCount = maxSize / recordSize;
                int freeRecordCount = maxAdnCount - anrRecordCount;
                status[0] = freeRecordCount;
                status[1] = maxAdnCount;
            }
        return status;
    }

    @Override
    public String getDeviceIdDualCard(Context context, int slot_id) {
            // The slot id is not used; the default TelephonyManager answers for the single phone,
            // and null is returned only when the service is unavailable.
            TelephonyManager iTel = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (null != iTel) {
                return iTel.getDeviceId();
            }
        return null;
    }

    @Override
    public int getDualSimMode(ContentResolver content_resolver) {
        return 1;
    }

    @Override
    public int getIccCardAnrCountDualCard(int slot_id) {
        return 0;
    }

    @Override
    public int getIccCardEmailCountDualCard(int slot_id) {
        return 0;
    }

    @Override
    public String getIccidDualCard(Context context, int slot_id) {
            // Returns the serial number of the default card whatever slot is asked for.
            TelephonyManager iTel = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (null != iTel) {
                return iTel.getSimSerialNumber();
            }
        return null;
    }

    @Override
    public String getOwnerNumberDualCard(Context context, int slot_id) {
            // Returns the line number of the default card whatever slot is asked for.
            TelephonyManager iTel = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (null != iTel) {
                return iTel.getLine1Number();
            }
        return null;
    }

    @Override
    public int getRoamingReminderModeSetting(ContentResolver arg0) {
        return 0;
    }

    @Override
    public int getSimCardType() throws RemoteException {
        // The value 3 survives only when TelephonyManager is unavailable; otherwise the type is
        // inferred from the current network type rather than read from the card.
        int ret = 3;
        Context mContext = ContactsApplication.getInstance();
        TelephonyManager iTel = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (null != iTel) {
        	int type = iTel.getNetworkType();
            // For example NETWORK_TYPE_EVDO_A gives 2, NETWORK_TYPE_HSPA gives 1, and a type in
            // neither list, such as NETWORK_TYPE_LTE or NETWORK_TYPE_UNKNOWN, falls through to 0.
            if (TelephonyManager.NETWORK_TYPE_1xRTT == type 
            || TelephonyManager.NETWORK_TYPE_CDMA == type
            || TelephonyManager.NETWORK_TYPE_EVDO_0 == type
            || TelephonyManager.NETWORK_TYPE_EVDO_A == type
            || TelephonyManager.NETWORK_TYPE_EVDO_B == type) {
                ret = 2;/*UIM_TYPE*/
            } else if(TelephonyManager.NETWORK_TYPE_HSDPA == type 
            || TelephonyManager.NETWORK_TYPE_HSPA == type
            || TelephonyManager.NETWORK_TYPE_HSPAP == type
            || TelephonyManager.NETWORK_TYPE_HSUPA == type
            || TelephonyManager.NETWORK_TYPE_UMTS == type){
                ret = 1;/* USIM_TYPE */
            }else {
                ret = 0;/* SIM_TYPE */
            }
        }
        return ret;
    }

    @Override
    public int getSimCardTypeDualCard(int slot_id) throws RemoteException {
            // Every slot gets the same answer as the single-card query.
            return getSimCardType();
    }

    @Override
    public int getSimColorDualCard(Context context, int slot_id) {
            // Opaque green in ARGB form, the same for every slot.
            return 0xFF00FF00;
    }

    @Override
    public String getSimDisplayNameDualCard(Context context, int slot_id) {
        // If getSimCardType throws, simType stays 0 and the name is SIM; CARD appears only for the
        // value 3 that getSimCardType returns when TelephonyManager is missing.
        int simType = 0;
        String name = null;
            try {
                simType = getSimCardType();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (simType == 0) {
                name = "SIM";
            } else if (simType == 2) {
                name = "UIM";
            } else if (simType == 1) {
                name = "USIM";
            } else {
                name = "CARD";
            }
        return name;
    }

    @Override
    public Bitmap getSimSettingIcon(Context context, int slot_id) {
            return null;
    }

    @Override
    public int getSimStateDualCard(int slot_id) {
            // Returns a TelephonyManager SIM state, or 0 when the service is unavailable;
            // isRadioOnDualCard compares this result with 5.
            TelephonyManager iTel = (TelephonyManager) ContactsApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            if (null!=iTel) {
                return iTel.getSimState();
            }
        return 0;
    }

    @Override
    public Uri getSimUriDualCard(int slot_id) {
            // The same ADN provider URI serves every slot; getAdnStorageInfo queries it to count
            // the stored entries.
            return Uri.parse("content://icc/adn");
    }

    @Override
    public long getSmsSimSetting(ContentResolver arg0) {
        return 0;
    }

    @Override
    public int getVoiceCallSimSetting(Context context) {
        return 0;
    }

    @Override
    public String getVoiceMailNumberDualCard(int slot_id) {
        return null;
    }

    @Override
    public boolean handlePinMmiDualCard(String pinCode, int slot_id) {
            // Goes through the ITelephony binder rather than TelephonyManager; false results when
            // the service is absent or the remote call throws, and otherwise the service's own
            // answer is returned.
            try {
                ITelephony iTel = ITelephony.Stub.asInterface(ServiceManager
                        .getService(Context.TELEPHONY_SERVICE));
                if (null != iTel) {
                    return iTel.handlePinMmi(pinCode);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        return false;
    }

    @Override
    public boolean hasIccCardDualCard(int slot_id) {
        TelephonyManager iTel = (TelephonyManager) ContactsApplication.getInstance()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Any exception from the slot-taking call is logged and reported as no card present.
        if (null != iTel) {
            try {
                return iTel.hasIccCard(slot_id);
            } catch (Exception e) {
                Log.e("test", "hasIccCardDualCard,e:" + e);
            }
        }
        return false;
    }

    @Override
    public int isEnableInternetCall(ContentResolver arg0) {
        return 0;
    }

    @Override
    public boolean isFDNEnabled() throws RemoteException {
        return false;
    }

    @Override
    public boolean isFDNEnabledDualCard(int slot_id) throws RemoteException {
        return false;
    }

    @Override
    public boolean isIccCardSupportEmailDualCard(int slot_id) {
            // Email support is reported only for type 1, which getSimCardType gives on UMTS or
            // HSPA networks; a RemoteException leaves the type at 0 and so yields false.
            int simType = 0;
            try {
                simType = getSimCardType();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (simType != 1) {
                return false;
            } else {
                return true;
            }
    }

    @Override
    public boolean isIccCardSupportSlaveFieldDualCard(int slot_id) {
            return false;
    }

    @Override
    public boolean isNetworkRoamingDualCard(int slot_id) {
        return false;
    }

    @Override
    public boolean isRadioOnDualCard(int slot_id) throws RemoteException {
        // 5 is TelephonyManager.SIM_STATE_READY, so the radio counts as on only when the card is
        // ready; an unavailable service gives state 0 and therefore false.
        if (getSimStateDualCard(slot_id) == 5) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isTablet() {
        return false;
    }

    @Override
    public boolean isVideoCallSupport() {
        return false;
    }

    /**
     * The body is empty, so the listener is never registered and receives no callbacks.
     */
    @Override
    public void listenDualCard(Context context, PhoneStateListener phoneStateListener, int listenerFlags,
            int slot_id) {
    }

    /**
     * Nothing is written to the card; false is returned for every number and slot.
     */
    @Override
    public boolean setOwnerNumberDualCard(Context context, String number, int slot_id) {
        return false;
    }

    @Override
    public boolean isSimSlotActive(Context context, int slot) {
        // Slot activity comes from SIM readiness via isRadioOnDualCard; a RemoteException is
        // logged and treated as inactive.
        boolean radioOn;
        try {
            radioOn = isRadioOnDualCard(slot);
        } catch (RemoteException e) {
            e.printStackTrace();
            radioOn = false;
        }
        return radioOn;
    }


    @Override
    public boolean lenovoSecure_IsEnable() {
        return false;
    }

    /**
     * All status and list-type constants in this group return 0, so they cannot be told apart by
     * value.
     */
    @Override
    public int lenovoSecure_getConst_EXISTED() {
        return 0;
    }

    @Override
    public int lenovoSecure_getConst_FAILED() {
        return 0;
    }

    @Override
    public int lenovoSecure_getConst_FORBIDDEN() {
        return 0;
    }

    @Override
    public int lenovoSecure_getConst_ListTable_TYPE_ALL() {
        return 0;
    }

    @Override
    public int lenovoSecure_getConst_ListTable_TYPE_BLACK() {
        return 0;
    }

    @Override
    public int lenovoSecure_getConst_ListTable_TYPE_CALL() {
        return 0;
    }

    @Override
    public int lenovoSecure_getConst_ListTable_TYPE_NONE() {
        return 0;
    }

    @Override
    public int lenovoSecure_getConst_ListTable_TYPE_PRIVATE() {
        return 0;
    }

    @Override
    public int lenovoSecure_getConst_ListTable_TYPE_SMS() {
        return 0;
    }

    @Override
    public int lenovoSecure_getConst_ListTable_TYPE_WHITE() {
        return 0;
    }

    @Override
    public int lenovoSecure_getConst_SUCCESS() {
        return 0;
    }

    @Override
    public boolean lenovoSecure_inList(Context context, String number, int listType, int filterType) {
        return false;
    }

    @Override
    public int lenovoSecure_insertToList(Context context, String name, String number, int listType,
            int filterType) {
        return 0;
    }

    @Override
    public boolean lenovoSecure_delFromBlack(Context context, int type, String number) {
        return false;
    }
    
    
    public boolean lenovoSecure_isInBlack(Context context, int type,  String number) {
        return false;
    }

    public int lenovoSecure_insertToBlack(Context context, int type,   String number) {
        return 0;
    }

    public boolean lenovoSecure_isInWhite(Context context,String number) {
        return false;
    }

    public int lenovoSecure_insertToWhite(Context context, String number) {
        return 0;
    }

    public boolean lenovoSecure_delFromWhite(Context context, String number) {
        return false;
    }

    @Override
    public String getProjectNameStr() {
        return "UNKNOWN";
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

    @Override
    public int getMinMatch() {
        return 11;
    }

    @Override
    public boolean isMessageSupport() {
        return true;
    }

    @Override
    public boolean isVoiceSupport() {
        return true;
    }

    @Override
    public boolean isTeleComDeepSupport() {
        return false;
    }

    @Override
    public int getPlatform() {
        return 4;
    }

    @Override
    public boolean isSimIMSISupport() {
        return false;
    }

    @Override
    public String getSimCardImsiBySlotId(Context context, int slot_id) {
            // Returns the subscriber id of the default card whatever slot is asked for, or null
            // when the service is unavailable.
            TelephonyManager iTel = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (null != iTel) {
                return iTel.getSubscriberId();
            }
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

    @Override
    public boolean requestRouteToHost(ConnectivityManager cm, int networkType, int hostAddress,
            int slot_id) {
        // The slot id is dropped and the call goes straight to ConnectivityManager, so cm must be
        // non-null.
        return cm.requestRouteToHost(networkType, hostAddress);
    }

    @Override
    public NetworkInfo getNetworkInfo(ConnectivityManager cm, int networkType, int slot_id) {
        // As with the route request, the slot id is ignored and cm must be non-null.
        return cm.getNetworkInfo(networkType);
    }

    @Override
    public int getCallState(Context context, int slot_id) {
        return 0;
    }

    @Override
    public String getConst_Intent_MAIN_CALL_SETTINGS_ACTION() {
        return null;
    }

    @Override
    public String getConst_Intent_CALL_SETTINGS_CALSS_NAME() {
        String ret = null;
        // getPlatform returns 4 in this class, so neither branch matches and the result is null; a
        // subclass whose getPlatform returns 0 or 1 gets the matching settings class name.
        if (getPlatform() == 0) {
            ret = "com.mediatek.settings.CallSettings";
        } else if (getPlatform() == 1) {
            ret = "com.android.phone.MSimCallFeaturesSetting";
        }
        return ret;
    }

    @Override
    public String getConst_Intent_PHONE_PACKAGE() {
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
    public String getConst_Intent_EXTRA_CALL_FORCE_SLOT() {
        return null;
    }

    @Override
    public String getConst_Intent_EXTRA_CALL_SLOT_ID() {
        return null;
    }

    @Override
    public long getConst_DEFAULT_SIM_NOT_SET() {
        return  0;
    }

    @Override
    public long getConst_DEFAULT_SIM_SETTING_ALWAYS_ASK() {
        return  0;
    }

    @Override
    public int getConst_DUAL_SIM_MODE_SETTING_DEFAULT() {
        return  0;
    }

    @Override
    public long getConst_VOICE_CALL_SIM_SETTING_INTERNET() {
        return  -2;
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
    public String getVersion() {
        return "1";
    }

    @Override
    public int getOperater() {
        return 6;
    }

    @Override
    public String getUAProfileUrl() {
        return null;
    }

    /**
     * Cell broadcast queries and changes report false without contacting the radio.
     */
    @Override
    public boolean queryCellBroadcastSmsActivation(int slot_id) {
        return false;
    }
    
    @Override
    public boolean getTDLTEOnlyEnable(Context context) {
        return false;
    }
    
    @Override
    public boolean activateCellBroadcastSms(boolean activate, int slot_id) {
        return false;
    }

    @Override
    public boolean setCellBroadcastSmsConfig(SmsBroadcastConfigInfo[] channelInfo,
            SmsBroadcastConfigInfo[] languageInfo, int slot_id) {
        return false;
    }
    
    @Override
    public SmsBroadcastConfigInfo[] getCellBroadcastSmsConfig(int slot_id) {
        // Null rather than an empty array, so callers must check before iterating.
        return null;
    }

    @Override
    public boolean activateCellBroadcastSmsByChanelId(boolean activate, int chanelId, int slot_id) {
        return false;
    }

    @Override
    public boolean isSupportUsimGroup(int subId) throws RemoteException {
        return false;
    }

    @Override
    public Map<Integer, String> getUsimGroups(int subId) throws RemoteException {
        // Null rather than an empty map, so callers must check before use; the other group
        // operations return 0 without touching the card.
        return null;
    }

    @Override
    public int insertUsimGroup(String groupName, int subId) throws RemoteException {
        return 0;
    }

    @Override
    public int updateUsimGroup(int groupId, String newName, int subId) throws RemoteException {
        return 0;
    }
    
    @Override
    public int addContactToGroup(int contactSimIndex, int groupId, int subId) throws RemoteException {
        return 0;
    }

    @Override
    public int addContactToGroup(String newName, String newPhoneNumber, String[] anrs,
            String newEmail, int groupId, int subId) throws RemoteException {
        return 0;
    }
    
    @Override
    public int removeContactFromGroup(int contactSimIndex, int groupId, int subId) throws RemoteException {
        return 0;
    }

    @Override
    public int removeContactFromGroup(String newName, String newPhoneNumber, String[] anrs,
            String newEmail, int groupId, int subId) throws RemoteException {
        return 0;
    }

    @Override
    public int getUsimGroupNameMaxLen(int subId) throws RemoteException {
        return 0;
    }

    @Override
    public int getUsimGroupMaxCount(int subId) throws RemoteException {
        return 0;
    }

    @Override
    public int deleteUsimGroup(String groupName, int subId) throws RemoteException {
        return 0;
    }
    
    @Override
    public int deleteUsimGroup(int groupId, int subId) throws RemoteException {
        return 0;
    }
}
