package com.lenovo.adapter.mtk;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.internal.telephony.ITelephony;
import com.android.internal.telephony.gsm.SmsBroadcastConfigInfo;
import com.lenovo.adapter.IdeafriendAdapterInterface;
import com.lenovo.ideafriend.utils.LoadMethod;

import java.util.Map;

/**
 * All fields are static, so every instance reads and fills the same caches, and cached SIM data
 * stays until the class is unloaded.
 */
public class MtkAdapter implements IdeafriendAdapterInterface {
	private static final String TAG = "MtkAdapter";
	/**
	 * Returned unchanged by getVersion.
	 */
	private static final String VERSION = "00000001";

	private static final String NAME_FEATURE_OPTION = "com.mediatek.featureoption.FeatureOption";
	private static final String NAME_TELEPHONY_MANAGER = "android.telephony.TelephonyManager";
	private static final String NAME_TELEPHONY_MANAGER_EX = "com.mediatek.telephony";
	private static final String NAME_ITELEPHONY = "com.android.internal.telephony.ITelephony";
	private static final String NAME_ITELEPHONYEX = "com.mediatek.common.telephony.ITelephonyEx";
	static private String mProjectName;
	static private boolean mIsDualCardSupport;
	static private boolean mVideoSupport;
	static private String mDeviceId;
	/**
	 * These flags separate "not yet looked up" from a cached false or null, which a plain boolean
	 * or String cannot show on its own.
	 */
	static private boolean mIsDualCardSupportTested = false;
	static private boolean mVideoSupportTested = false;
	static private boolean mDeviceIdTested = false;
	/**
	 * Starts at -1, which matches no slot, so the first getDeviceIdDualCard call always queries.
	 */
	static private int sDeviceIdSlot = -1;
	// sim card type (sim, usim, uim, etc...)
	// 0-SIM, 1-USIM, 2-UIM, 3 UNKNOWN
	static private int sCard1Type = 3;
	static private int sCard2Type = 3;

	/**
	 * The ICCID and owner-number caches stay null until a non-empty value is read; empty results
	 * are not stored, so later calls query again.
	 */
	static private String sCard1Iccid = null;
	static private String sCard2Iccid = null;
	static private String sCard1OWN = null;
	static private String sCard2OWN = null;
	/**
	 * A value of -1 means not cached yet, because any colour read from the provider, including 0,
	 * is stored.
	 */
	static private int sCard1Color = -1;
	static private int sCard2Color = -1;
	private static final String NAME_SETTINGS = "android.provider.settings";
	/**
	 * Reads the static field mtkGeminiSupport of TelephonyManager once, if that field exists;
	 * otherwise dual-card support is false. Later calls return the stored answer.
	 */
	public boolean isDualCardSupport() {
		if (!mIsDualCardSupportTested)
		{
			if (LoadMethod.isFieldExisted(NAME_TELEPHONY_MANAGER, "mtkGeminiSupport"))
				 mIsDualCardSupport = (Boolean)LoadMethod.getObject(null, NAME_TELEPHONY_MANAGER, "mtkGeminiSupport");
			else
				 mIsDualCardSupport = false;

			mIsDualCardSupportTested = true;
		}

		return mIsDualCardSupport;
	}

	/**
	 * Built lazily from Build fields with a single space between them: MANUFACTURER "abc" and
	 * MODEL "x1" give "abc x1".
	 */
	public String getProjectNameStr() {
		if (mProjectName == null){
			String manufacture = Build.MANUFACTURER;
			String model = Build.MODEL;
			mProjectName = manufacture + " " + model;
		}
		return mProjectName;
	}

	public int getPlatform() {
		return 0;
	}

	public int getOperater() {
		return 3;
	}

	public String getVersion() {
		return VERSION;
	}

	/**
	 * Same once-only pattern as isDualCardSupport, reading the MTK_VT3G324M_SUPPORT field of the
	 * feature-option class when it exists.
	 */
	public boolean isVideoCallSupport() {
		if (!mVideoSupportTested)
		{
			if (LoadMethod.isFieldExisted(NAME_FEATURE_OPTION, "MTK_VT3G324M_SUPPORT"))
				mVideoSupport = (Boolean)LoadMethod.getObject(null, NAME_FEATURE_OPTION, "MTK_VT3G324M_SUPPORT");
			else
				mVideoSupport = false;

			mVideoSupportTested = true;
		}

		return mVideoSupport;
	}

    public boolean isLenovoSecuritySupport() {
        return false;
    }

    public int get3GCapabilitySIM() {
        return 0;
    }

	/**
	 * Invokes getAdnStorageInfo(int) by name on the telephony service. When ServiceManager gives
	 * no service, a four-element array of zeros is returned instead.
	 */
	public int[] getAdnStorageInfo(int slotId) throws RemoteException {
		int[] mAdnStorageInfo;
		ITelephony iTel = ITelephony.Stub.asInterface(ServiceManager
				.getService(Context.TELEPHONY_SERVICE));
		if (iTel != null) {
			 mAdnStorageInfo = (int[] )LoadMethod.MethodInvoke(iTel, NAME_ITELEPHONY,  "getAdnStorageInfo",  new Class[] { int.class }, new Object[] { slotId });
		} else {
			mAdnStorageInfo = new int[] { 0, 0, 0, 0 };
		}

		return mAdnStorageInfo;
	}


    /**
     * Example: a call for slot 0 queries and caches; a call for slot 1 then queries again and
     * replaces the cache; a repeat call for slot 1 returns the cached id.
     */
    public String getDeviceIdDualCard(Context context, int slotId) {
    	if (!mDeviceIdTested || sDeviceIdSlot != slotId){
	    	// The device id is cached for the slot of the last successful lookup; a call for
	    	// another slot queries again.
	    	TelephonyManager mTelephonyManager = (TelephonyManager)LoadMethod.Load(null, NAME_TELEPHONY_MANAGER, "getDefault");
	    	// When no manager is obtained, nothing is updated and whatever mDeviceId already holds
	    	// is returned, which may be null.
	    	if(mTelephonyManager != null){
	    		mDeviceId = (String)LoadMethod.MethodInvoke(mTelephonyManager, NAME_TELEPHONY_MANAGER,  "getDeviceIdGemini",  new Class[] { int.class }, new Object[] { slotId });
    			mDeviceIdTested =true;
    			sDeviceIdSlot = slotId;
	    	}
    	}
		return mDeviceId;
	}

	public int getDualSimMode(ContentResolver contentResolver) {
		// Defaults to 3 when the key is absent, the same value
		// getConst_DUAL_SIM_MODE_SETTING_DEFAULT returns.
		return Settings.System.getInt(contentResolver, "dual_sim_mode_setting", 3);
	}

	public int getIccCardAnrCountDualCard(int subId) {
		return 0;
	}

	public int getIccCardEmailCountDualCard(int subId) {
		return 0;
	}


	/**
	 * Looks in the cache first, then reads icc_id from the siminfo row whose slot column equals
	 * slotId. For slotId 1 the selection is slot='1'. No row gives "", and any exception is logged
	 * and also gives "".
	 */
	public String getIccidDualCard(Context context, int slotId) {
		if ((slotId == 0) && (!TextUtils.isEmpty(sCard1Iccid)))
			return sCard1Iccid;
		if ((slotId == 1) && (!TextUtils.isEmpty(sCard2Iccid)))
			return sCard2Iccid;

		String iccId = "";
		try {
			Cursor cursor = null;
			cursor = context.getContentResolver().query(
					Uri.parse("content://telephony/siminfo"),
					new String[] { "icc_id" }, "slot=" + "'" + slotId + "'",
					null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						iccId = cursor.getString(0);
						if ((slotId == 0) && (!TextUtils.isEmpty(iccId)))
							sCard1Iccid = iccId;
						else if ((slotId == 1) && (!TextUtils.isEmpty(iccId)))
							sCard2Iccid = iccId;
						// Returning inside the inner try still runs the finally block, so the
						// cursor is closed on this path too.
						return iccId;
					}
				} finally {
					cursor.close();
					cursor = null;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "maods getIccidDualCard failed,e:" + e);
			iccId = "";
		}

		return iccId;
	}
	/**
	 * Set Owner Number by slotID // not supported now
	 */
	public boolean setOwnerNumberDualCard(Context context, String number, int slotId) {
		return false;

	}




	/**
	 * Works like getIccidDualCard but reads the number column. It has no catch, so exceptions from
	 * the provider reach the caller.
	 */
	public String getOwnerNumberDualCard(Context context, int slotId) {
		if ((slotId == 0) && (!TextUtils.isEmpty(sCard1OWN)))
			return sCard1OWN;
		if ((slotId == 1) && (!TextUtils.isEmpty(sCard2OWN)))
			return sCard2OWN;

		String ownerNumber = "";
		Cursor cursor = context.getContentResolver()
				.query(Uri.parse("content://telephony/siminfo"),
						new String[] { "number" }, "slot" + "=" + "'" + slotId
								+ "'", null, null);
		if (cursor != null)
			try {
				if (cursor.moveToFirst()) {
					ownerNumber = cursor.getString(0);

					if ((slotId == 0) && (!TextUtils.isEmpty(ownerNumber)))
						sCard1OWN = ownerNumber;
					else if ((slotId == 1) && (!TextUtils.isEmpty(ownerNumber)))
						sCard2OWN = ownerNumber;
					return ownerNumber;
				}
			} finally {
				cursor.close();
				cursor = null;
			}
		return ownerNumber;
	}


	public int getRoamingReminderModeSetting(ContentResolver cr) {
		return 0;
	}


    /**
     * Shares sCard1Type with slot 0 of getSimCardTypeDualCard. Because 3 doubles as the "not
     * cached" mark, an unknown result is stored but queried again on the next call.
     */
    public int getSimCardType() throws RemoteException {
		int cardType = -1;

		if (sCard1Type != 3)
			return sCard1Type;

		ITelephony iTel = ITelephony.Stub.asInterface(ServiceManager.getService(Context.TELEPHONY_SERVICE));
		String simType = null;
		if (iTel != null)
		{
			simType = (String)LoadMethod.Load(iTel, NAME_ITELEPHONY, "getIccCardType");
		}

		// Stays 3 when the service is missing, the call gives null, or the string is none of
		// "SIM", "USIM" or "UIM".
		cardType = 3;

		if (simType != null) {
			if (simType.equals("SIM")) {
				cardType = 0;
			} else if (simType.equals("USIM")) {
				cardType = 1;
			} else if (simType.equals("UIM")) {
				cardType = 2;
			}
		}

		sCard1Type = cardType;

		return cardType;
	}

	/**
	 * Only slots 0 and 1 are cached; any other slotId queries every time and is never stored.
	 */
	public int getSimCardTypeDualCard(int slotId) throws RemoteException {
		// return is same as getSimCardType()
		// 0-SIM, 1-USIM, 2-UIM, 3 UNKNOWN
		int cardType = -1;
		if ((slotId == 0) && (sCard1Type != 3))
			return sCard1Type;
		else if ((slotId == 1) && (sCard2Type != 3))
			return sCard2Type;

		ITelephony iTel = ITelephony.Stub.asInterface(ServiceManager.getService(Context.TELEPHONY_SERVICE));
		String simType = null;
		if (iTel != null) {

			// The slot-aware getIccCardTypeGemini is used only on dual-card builds; otherwise the
			// single-card getIccCardType is called and slotId does not affect the query.
			if (isDualCardSupport())
			{
				simType = (String)LoadMethod.MethodInvoke(iTel, NAME_ITELEPHONY, "getIccCardTypeGemini", new Class[] { int.class }, new Object[] { slotId });
			}
			else
			{
				simType = (String)LoadMethod.Load(iTel, NAME_ITELEPHONY, "getIccCardType");
			}
		}

		cardType = 3;

		if (simType != null) {
			if (simType.equals("SIM")) {
				cardType = 0;
			} else if (simType.equals("USIM")) {
				cardType = 1;
			} else if (simType.equals("UIM")) {
				cardType = 2;
			}
		}

		if (slotId == 0)
			sCard1Type = cardType;
		else if (slotId == 1)
			sCard2Type = cardType;

		return cardType;
	}

	/**
	 * Reads the color column of the slot's siminfo row. When there is no row or no cursor, 0 is
	 * returned and cached, so a row added later is not seen for that slot.
	 */
	public int getSimColorDualCard(Context context, int slotId) {

		if ((slotId == 0) && (sCard1Color != -1))
			return sCard1Color;
		else if ((slotId == 1) && (sCard2Color != -1))
			return sCard2Color;
		int simColor = 0;

		Uri simUri = Uri.parse("content://telephony/siminfo");
		Cursor cursor = context.getContentResolver().query(simUri,
				new String[] { "color" }, "slot=" + "'" + slotId + "'", null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					simColor = cursor.getInt(0);
				}
			} finally {
				cursor.close();
				cursor = null;
			}
		}

		if (slotId == 0)
			sCard1Color = simColor;
		else if (slotId == 1)
			sCard2Color = simColor;
		return simColor;
	}

	/**
	 * Not cached: every call queries siminfo, and "" is returned when there is no row.
	 */
	public String getSimDisplayNameDualCard(Context context, int slotId) {
		String simName = "";

		Uri simUri = Uri.parse("content://telephony/siminfo");
		Cursor cursor = context.getContentResolver().query(simUri,
				new String[] { "display_name" }, "slot=" + "'" + slotId + "'", null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					simName = cursor.getString(0);
					return simName;
				}
			} finally {
				cursor.close();
				cursor = null;
			}
		}

		return simName;
	}

	public Bitmap getSimSettingIcon(Context context, int slotId) {
		return null;
	}

	public int getSimStateDualCard(int slotId) {
		// A null result from the reflective call is reported as 0.
		Integer simstate = 0;
    	// getDefault is called without an instance, so it is a static lookup; the per-slot state
    	// is then asked of the returned manager.
    	TelephonyManager mTelephonyManager = (TelephonyManager)LoadMethod.Load(null, NAME_TELEPHONY_MANAGER, "getDefault");
    	if(mTelephonyManager != null){
    		simstate = (Integer)LoadMethod.MethodInvoke(mTelephonyManager, NAME_TELEPHONY_MANAGER,  "getSimStateGemini",  new Class[] { int.class }, new Object[] { slotId });
    	}
		return simstate == null ? 0 : simstate;
	}

	public Uri getSimUriDualCard(int slotId) {
		int type = 0;
		try {
			type = getSimCardTypeDualCard(slotId);
		} catch (RemoteException e) {
			// On a RemoteException the type stays 0, so the adn URI is chosen.
			e.printStackTrace();
		}

		if (isDualCardSupport()) {
			if (slotId == 0) {
				if (type == 0 || type == 2) {
					return Uri.parse("content://icc/adn1/");
				} else if (type == 1) {
					return Uri.parse("content://icc/pbr1/");
				}
			} else if (slotId == 1) {
				if (type == 0 || type == 2) {
					return Uri.parse("content://icc/adn2/");
				} else if (type == 1) {
					return Uri.parse("content://icc/pbr2/");
				}
			}
		} else {
			if (type == 0 || type == 2) {
				return Uri.parse("content://icc/adn/");
			} else if (type == 1) {
				return Uri.parse("content://icc/pbr");
			}

		}

		return null;
	}

	public long getSmsSimSetting(ContentResolver contentResolver) {
		// When the key is absent, getConst_DEFAULT_SIM_NOT_SET supplies -5.
		return Settings.System.getLong(contentResolver, "sms_sim_setting", getConst_DEFAULT_SIM_NOT_SET());
	}

    @Override
    public int getVoiceCallSimSetting(Context context) {
        int result = 0;
        try {
            long voiceCallsim = Settings.System.getLong(
                    context.getContentResolver(), "voice_call_sim_setting",
                     getConst_DEFAULT_SIM_SETTING_ALWAYS_ASK());

            int slot = 0;

            Uri simUri = Uri.parse("content://telephony/siminfo");
            Cursor cursor = context.getContentResolver().query(simUri,
                    new String[] {"slot"}, "_id=" + "'" + voiceCallsim + "'",
                    null, null);

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        slot = cursor.getInt(0);
                        result = slot;
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getVoiceCallSimSetting error:" + e);
            result = 1;
        }

        return result;
    }

	/**
	 * Returns null when no TelephonyManager is obtained; otherwise returns whatever
	 * getVoiceMailNumberGemini gives for subId.
	 */
	public String getVoiceMailNumberDualCard(int subId) {
    	String result = null;
    	TelephonyManager mTelephonyManager = (TelephonyManager)LoadMethod.Load(null, NAME_TELEPHONY_MANAGER, "getDefault");

    	if(mTelephonyManager != null){
	    		result = (String)LoadMethod.MethodInvoke(mTelephonyManager, NAME_TELEPHONY_MANAGER,  "getVoiceMailNumberGemini",  new Class[] { int.class }, new Object[] { subId });
    	}
    	return result;
	}

	/**
	 * Returns false when the telephony service is missing or the reflective call throws; otherwise
	 * returns what handlePinMmiGemini reports.
	 */
	public boolean handlePinMmiDualCard(String dialString, int subId) {
		Boolean ret = false;

		ITelephony iTel = ITelephony.Stub.asInterface(ServiceManager
				.getService(Context.TELEPHONY_SERVICE));
		if (iTel != null) {
			try {
				ret = (Boolean) LoadMethod.MethodInvoke(iTel, NAME_ITELEPHONY,
						"handlePinMmiGemini",
						new Class[] { String.class, int.class },
						new Object[] { dialString, subId });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	/**
	 * Dual-card builds first try the extended manager's hasIccCard(Integer), and fall back to
	 * ITelephony's hasIccCardGemini when that method is not found. Single-card builds call
	 * hasIccCard directly and ignore slotId.
	 */
	public boolean hasIccCardDualCard(int slotId) {
		Boolean ret = false;

		if (isDualCardSupport()) {
			// prefer the TelephonyManagerEx hasIccCard when present
			if (LoadMethod.isMethodExisted(NAME_TELEPHONY_MANAGER_EX,
					"hasIccCard")) {
				Object manager = LoadMethod.Load(null,
						NAME_TELEPHONY_MANAGER_EX, "getDefault");
				if (manager != null) {
					ret = (Boolean) LoadMethod.MethodInvoke(manager,
							NAME_TELEPHONY_MANAGER_EX, "hasIccCard",
							new Class[] { Integer.class },
							new Object[] { slotId });
				}
			}
			else {
				ITelephony iTel = ITelephony.Stub.asInterface(ServiceManager
						.getService(Context.TELEPHONY_SERVICE));
				try {
					ret = (Boolean) LoadMethod.MethodInvoke(iTel,
							NAME_ITELEPHONY, "hasIccCardGemini",
							new Class[] { int.class },
							new Object[] { slotId });
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			ITelephony iTel = ITelephony.Stub.asInterface(ServiceManager
					.getService(Context.TELEPHONY_SERVICE));
			if (iTel != null) {
				try {
					ret = (Boolean) iTel.hasIccCard();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// A null from either reflective call is reported as false.
		return ret == null ? false : ret;
	}

	public int isEnableInternetCall(ContentResolver contentResolver) {
		return 0;
	}

    public boolean isFDNEnabled() throws RemoteException {
		return false;
	}

    public boolean isFDNEnabledDualCard(int subId) throws RemoteException {
        return false;
    }

    /**
     * True only when getSimCardTypeDualCard reports type 1. An exception during the lookup is
     * printed and gives false.
     */
    public boolean isIccCardSupportEmailDualCard(int subId) {

    	boolean isSimSupportEmail = false;
    	try {
			if(this.getSimCardTypeDualCard(subId) ==1)
				isSimSupportEmail = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSimSupportEmail;
	}

	public boolean isIccCardSupportSlaveFieldDualCard(int subId) {
		return false;
	}

	/**
	 * Returns false when no TelephonyManager is obtained; otherwise returns what
	 * isNetworkRoamingGemini gives for subId.
	 */
	public boolean isNetworkRoamingDualCard(int subId) {
		Boolean result = false;
    	TelephonyManager mTelephonyManager = (TelephonyManager)LoadMethod.Load(null, NAME_TELEPHONY_MANAGER, "getDefault");
    	if(mTelephonyManager != null){
    		result = (Boolean)LoadMethod.MethodInvoke(mTelephonyManager, NAME_TELEPHONY_MANAGER,  "isNetworkRoamingGemini",  new Class[] { int.class }, new Object[] { subId });
    	}
		return result;
	}

    /**
     * Dual-card builds ask isRadioOnGemini for subId. Single-card builds call isRadioOn with the
     * app's package string and ignore subId. Without the service the answer is false.
     */
    public boolean isRadioOnDualCard(int subId) throws RemoteException {
		Boolean result = false;
		ITelephony iTel = ITelephony.Stub.asInterface(ServiceManager
				.getService(Context.TELEPHONY_SERVICE));
		if (iTel != null) {
			if (this.isDualCardSupport())
			{
				result = (Boolean)LoadMethod.MethodInvoke(iTel, NAME_ITELEPHONY, "isRadioOnGemini", new Class[] { int.class }, new Object[] { subId });
			}
			else
			{
				result = iTel.isRadioOn("com.lenovo.ideafriend");
			}
		}

		return result;
	}

	public boolean isTablet() {
		return false;
	}

	/**
	 * On dual-card builds, listenGemini registers the listener for one slot; otherwise the
	 * standard listen call is used, which has no slot argument.
	 */
	public void listenDualCard(Context context, PhoneStateListener mPhoneStateListener,
            int event, int subId) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		if(telephonyManager != null){
			if (this.isDualCardSupport())
			{
				LoadMethod.MethodInvoke(telephonyManager, NAME_TELEPHONY_MANAGER, "listenGemini", new Class[] { PhoneStateListener.class, int.class, int.class }, new Object[] { mPhoneStateListener, event, subId });
			}
			else
			{
				telephonyManager.listen(mPhoneStateListener, event);
			}
		}
	}

	/**
	 * Used for multi-card select feature for MTK only
	 * @param slot
	 * @return
	 * true, slot enabled, default include single card (without dual card support)
	 * false, slot disabled
	 */
	public boolean isSimSlotActive(Context context, int slot){

		// In dual-card mode, dual_sim_mode_setting decides: mode 2 turns off slot 0 only, mode 1
		// turns off slot 1 only, and any other mode, such as the default 3, keeps both on. Slots
		// other than 0 and 1 give false. Without dual-card support, a slot counts as active
		// whenever airplane_mode_on is 0.
		boolean result = false;

		if (isDualCardSupport()){
			int mode = Settings.System.getInt(context.getContentResolver(), "dual_sim_mode_setting",
					3);

			if (slot == 0)
			{
				if (mode == 2)
					result = false;
				else
					result = true;
			}
			else if (slot == 1)
			{
				if (mode == 1)
					result = false;
				else
					result = true;
			}
		}
		else
		{
			if (Settings.System.getInt(context.getContentResolver(), "airplane_mode_on", 0) == 0)
				result = true;
		}

		return result;
	}

	/**
	 * Used as the default in getSmsSimSetting when sms_sim_setting is not stored.
	 */
	public long getConst_DEFAULT_SIM_NOT_SET() {
		return -5;
	}

	/**
	 * Used as the default voice-call setting in getVoiceCallSimSetting before the siminfo lookup.
	 */
	public long getConst_DEFAULT_SIM_SETTING_ALWAYS_ASK() {
		return -1L;
	}

	public int getConst_DUAL_SIM_MODE_SETTING_DEFAULT() {
		return 3;
	}

	public long getConst_VOICE_CALL_SIM_SETTING_INTERNET() {
		return -2L;
	}

	public String getConst_Intent_CALL_SETTINGS_CALSS_NAME() {
		return "com.mediatek.settings.CallSettings";
	}

	public String getConst_Intent_EXTRA_CALL_FORCE_SLOT() {
		return "com.android.phone.force.slot";
	}

	public String getConst_Intent_EXTRA_CALL_IS_IP_CALL() {
		return "com.android.phone.extra.ip";
	}

	public String getConst_Intent_EXTRA_CALL_IS_VIDEO_CALL() {
		return "com.android.phone.extra.video";
	}

	public String getConst_Intent_EXTRA_CALL_SLOT_ID() {
		return "com.android.phone.extra.slot";
	}

	public String getConst_Intent_MAIN_CALL_SETTINGS_ACTION() {
		return "android.settings.GEMINI_MANAGEMENT";
	}

	public String getConst_Intent_PHONE_PACKAGE() {
		return "com.android.phone";
	}

	/**
	 * Each lenovoSecure_ member below returns a fixed false or 0 whatever its arguments, so every
	 * list constant compares equal and no list operation has an effect.
	 */
	public boolean lenovoSecure_IsEnable() {
		return false;
	}

	public int lenovoSecure_getConst_EXISTED() {
		return 0;
	}

	public int lenovoSecure_getConst_FAILED() {
		return 0;
	}

	public int lenovoSecure_getConst_FORBIDDEN() {
		return 0;
	}

	public int lenovoSecure_getConst_SUCCESS() {
		return 0;
	}

	public int lenovoSecure_getConst_ListTable_TYPE_ALL() {
		return 0;
	}

	public int lenovoSecure_getConst_ListTable_TYPE_BLACK() {
		return 0;
	}

	public int lenovoSecure_getConst_ListTable_TYPE_CALL() {
		return 0;
	}

	public int lenovoSecure_getConst_ListTable_TYPE_NONE() {
		return 0;
	}

	public int lenovoSecure_getConst_ListTable_TYPE_PRIVATE() {
		return 0;
	}

	public int lenovoSecure_getConst_ListTable_TYPE_SMS() {
		return 0;
	}

	public int lenovoSecure_getConst_ListTable_TYPE_WHITE() {
		return 0;
	}

	public boolean lenovoSecure_delFromBlack(Context context, int type,
			String number) {
		return false;
	}

	public boolean lenovoSecure_delFromWhite(Context context, String number) {
		return false;
	}

	public boolean lenovoSecure_inList(Context context, String number,
			int list_tag, int type) {
		return false;
	}

	public int lenovoSecure_insertToBlack(Context context, int type,
			String number) {
		return 0;
	}

	public int lenovoSecure_insertToList(Context context, String name,
			String number, int list_tag, int type) {
		return 0;
	}

	public int lenovoSecure_insertToWhite(Context context, String number) {
		return 0;
	}

	public boolean lenovoSecure_isInBlack(Context context, int type,
			String number) {
		return false;
	}

	public boolean lenovoSecure_isInWhite(Context context, String number) {
		return false;
	}

	public boolean isSmartCallSupport() {
		return false;
	}

	public boolean isLeVoiceSenceSupport() {
		return false; //mtk does not support this function
	}
	
    public boolean isThemeSupport() {
        return false;
    }

    public String getThemeName() {
        return null;
    }

	@Override
	public int getMinMatch() {
		return 11;
	}

	public boolean isMessageSupport(){
		return true;
	}
	
	public boolean isVoiceSupport(){
		return true;
	}

	@Override
	public boolean isTeleComDeepSupport() {
		return false;
	}

	public boolean isSimIMSISupport() {
		return true;
	}


	/**
	 * Returns the subscriber id from the context's TelephonyManager, or null when the service or
	 * the id is missing.
	 */
	public String getSimCardImsiBySlotId(Context context, int slot_id) {
		TelephonyManager telephonyManager;
		String imsi;
		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			imsi = telephonyManager.getSubscriberId();
			if(imsi != null)
				return imsi;
		}
		return null;
	}

	@Override
	public long getSMS_SIM_AUTO() {
		return 1;
	}

	@Override
	public boolean isDSDASupport() {
		return false;
	}

	/**
	 * Delegates to the two-argument ConnectivityManager call; the result is that call's answer.
	 */
	@Override
	public boolean requestRouteToHost(ConnectivityManager cm,
			int networkType, int hostAddress, int subId) {
		return cm.requestRouteToHost(networkType, hostAddress);
	}

	@Override
	public NetworkInfo getNetworkInfo(ConnectivityManager cm,
			int networkType, int subId) {
		return cm.getNetworkInfo(networkType);
	}

	@Override
	public int getCallState(Context context, int subId) {
		return 0;
	}

	@Override
	public boolean SpecialCharSequenceMgrProxy_isCustom() {
		return false;
	}

	@Override
	public boolean SpecialCharSequenceMgrProxy_handleChars(Context context,
			String input) {
		return false;
	}

	@Override
	public String getUAProfileUrl() {
		return null;
	}

	/**
	 * All cell-broadcast members report failure or nothing: false for queries and updates, null
	 * for the config.
	 */
	@Override
	public boolean queryCellBroadcastSmsActivation(int subId) {
		return false;
	}

	@Override
	public boolean activateCellBroadcastSms(boolean activate, int subId) {
		return false;
	}

	@Override
	public boolean setCellBroadcastSmsConfig(SmsBroadcastConfigInfo[] channels,
			SmsBroadcastConfigInfo[] languages, int subId) {
		return false;
	}

	@Override
	public SmsBroadcastConfigInfo[] getCellBroadcastSmsConfig(int subId) {
		return null;
	}

	@Override
	public boolean activateCellBroadcastSmsByChanelId(boolean enable,
			int chanelId, int slotId) {
		return false;
	}

	/**
	 * For USIM group function
	 * @throws RemoteException
	 **/
	@Override
	public boolean isSupportUsimGroup(int subId) throws RemoteException {
		return false; //mtk does not support this function
	}

	@Override
	public Map<Integer, String> getUsimGroups(int subId) throws RemoteException {
		return null;
	}

	@Override
	public int insertUsimGroup(String groupName, int subId)
			throws RemoteException {
		return 0;
	}

	@Override
	public int updateUsimGroup(int nIndex, String strText, int subId)
			throws RemoteException {
		return 0;
	}

	@Override
	public int addContactToGroup(int nIndex, int groupId, int subId)
			throws RemoteException {
		return 0;
	}

	@Override
	public int addContactToGroup(String strName, String strNumber,
			String[] strAdditionalNumber, String strGroups, int groupId,
			int subId) throws RemoteException {
		return 0;
	}

	@Override
	public int removeContactFromGroup(int nIndex, int groupId, int subId)
			throws RemoteException {
		return 0;
	}

	@Override
	public int removeContactFromGroup(String strName, String strNumber,
			String[] strAdditionalNumber, String strGroups, int groupId,
			int subId) throws RemoteException {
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
	public int deleteUsimGroup(String groupName, int subId)
			throws RemoteException {
		return 0;
	}

	@Override
	public int deleteUsimGroup(int nGroupId, int subId) throws RemoteException {
		return 0;
	}

	@Override
	public boolean getTDLTEOnlyEnable(Context context) {
		return false;
	}

}
