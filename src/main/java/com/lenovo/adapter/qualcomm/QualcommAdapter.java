/*
 * Answers a dual-SIM telephony interface for the app, mostly by calling the multi-SIM telephony
 * manager through reflection (LoadMethod) and falling back to the default phone service plus a
 * "phone2" service when multi-SIM is unavailable. isDualCardSupport is probed once and then gates
 * most slot lookups, choosing between those two paths. ICCIDs, card types, the device ID and the
 * project name are kept in static caches, so every instance shares them and later calls reuse the
 * first successful result. SIM names, SMS and voice-call preferences and airplane mode come from
 * system settings. Many remaining methods return fixed values or do nothing.
 */
package com.lenovo.adapter.qualcomm;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.internal.telephony.IPhoneSubInfo;
import com.android.internal.telephony.ITelephony;
import com.android.internal.telephony.gsm.SmsBroadcastConfigInfo;
import com.lenovo.adapter.IdeafriendAdapterInterface;
import com.lenovo.adapter.IdeafriendMsgAdapter;
import com.lenovo.ideafriend.base.activity.ContactsApplication;
import com.lenovo.ideafriend.utils.LoadMethod;

import java.util.Map;

/**
 * No method here resets the ICCID or card-type caches to their unset values once a probe has
 * filled them, so cached answers last for the life of the process.
 */
public class QualcommAdapter implements IdeafriendAdapterInterface {

	
	private static final String TAG = "QualcommAdapter";
	private static final String VERSION = "00000001";
	/**
	 * Filled lazily by getProjectNameStr and then reused.
	 */
	private static String mProjectName;
	/**
	 * Meaningful only once sIsDualCardSupportTested is true.
	 */
	private static boolean sIsDualCardSupport;
	/**
	 * Per-slot ICCID caches; an empty or null value means the slot has not been read yet, and only
	 * non-empty results are ever stored here.
	 */
	private static String sCard1Iccid;
	private static String sCard2Iccid;
	private static boolean sIsDualCardSupportTested = false;

	/**
	 * result of the get deviceId method.
	 */
	private static String mDeviceId;
	/**
	 * the flag that tell us whether has try to get the deviceId.
	 */
	private static boolean mDeviceIdTested = false;
	/**
	 * Slot whose ID is held in mDeviceId; the initial -1 matches no slot, so the first call always
	 * queries.
	 */
	private static int sDeviceIdSlot = -1;
	/**
	 * cached card types per slot; 3 means the type has not been determined yet.
	 */
	private static int sCard1Type = 3, sCard2Type = 3;

	// ===============================com.android.internal.telephony=========================================
	private static final String NAME_IPHONESUBINFO = "com.android.internal.telephony.IPhoneSubInfo";

	// ==========================android.telephony=======================================
	private static final String NAME_TELEPHONY_MANAGER = "android.telephony.TelephonyManager";
	/**
	 * Class names handed to LoadMethod; throughout the class a null result from LoadMethod is
	 * treated as the class or method being unavailable.
	 */
	private static final String NAME_MSIMTELEPHONY_MANAGER = "android.telephony.MSimTelephonyManager";
	private static final String NAME_PHONE_STATE_LISTENER = "android.telephony.PhoneStateListener";
	private static final String NAME_ICCPHONEBOOK_MANAGER = "com.codeaurora.telephony.msim";
	/**
	 * @return Whether device support dual card or not.
	 */
	@Override
	public boolean isDualCardSupport() {

		// The probe runs only once, and a false result is cached as firmly as a true one. If
		// getDefault returns null on the first call, every later call also answers false without
		// probing again.
		if (!sIsDualCardSupportTested) {
			Object instance = LoadMethod.Load(null,
					NAME_MSIMTELEPHONY_MANAGER, "getDefault");
			if (instance != null) {
				// A null from the reflective call is treated as no multi-SIM support rather than
				// as an error.
				Boolean result = (Boolean) LoadMethod.Load(instance,
						NAME_MSIMTELEPHONY_MANAGER, "isMultiSimEnabled");
				if (result != null) {
					sIsDualCardSupport = result;
				} else {
					sIsDualCardSupport = false;
				}
			} else {
				sIsDualCardSupport = false;
			}
			sIsDualCardSupportTested = true;
		}

		return sIsDualCardSupport;

	}

	@Override
	public String getProjectNameStr() {

		// Built from the Build fields joined by one space, e.g. manufacturer "M" and model "N"
		// give "M N".
		if (mProjectName == null) {
			mProjectName = Build.MANUFACTURER + " " + Build.MODEL;
		}

		return mProjectName;
	}

	@Override
	public int getPlatform() {
		return 1;
	}

	@Override
	public int getOperater() {
		return 3;
	}

	@Override
	public String getVersion() {
		return VERSION;
	}
	@Override
	public  boolean SpecialCharSequenceMgrProxy_isCustom() {
		return false;
	}
	@Override
	public  boolean SpecialCharSequenceMgrProxy_handleChars(
			Context context, String input) {
		return false;
	}

	@Override
	public boolean isVideoCallSupport() {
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
	public int[] getAdnStorageInfo(int slotId) throws RemoteException {

		// Every slot starts from the same four values, and only the second element depends on the
		// card type. A type of 1 gives {0, 500, 20, 14}; type 0, 2 or any other value leaves {0,
		// 250, 20, 14}.
		int[] ret = new int[] { 0, 250, 20, 14 };

		// Any RemoteException from the lookup propagates to the caller, and the lookup may fill
		// the card-type cache as a side effect.
		int result = getSimCardTypeDualCard(slotId);

		// USIM cards hold more ADN entries
		if (result == 1) {
			ret[1] = 500;
		}

		return ret;
	}

	@Override
	public String getDeviceIdDualCard(Context con, int slotId) {
		// The ID is cached for the slot of the last lookup; a call for another slot queries
		// again. If the manager is null, the flag stays false and the lookup is retried next time.
		if (!mDeviceIdTested || sDeviceIdSlot != slotId) {
			TelephonyManager tm = (TelephonyManager) LoadMethod.Load(null, NAME_TELEPHONY_MANAGER,
					"getDefault");
			if (tm != null) {
				// A null result is still cached as this slot's answer, because the flag and slot
				// are set regardless, so callers can receive null until another slot is asked for.
				mDeviceId = (String) LoadMethod.MethodInvoke(tm,
						NAME_TELEPHONY_MANAGER, "getDeviceIdGemini",
						new Class[] { int.class }, new Object[] { slotId });
				mDeviceIdTested = true;
				sDeviceIdSlot = slotId;
			}
		}
		return mDeviceId;
	}

	/**
	 * Always the same value that getConst_DUAL_SIM_MODE_SETTING_DEFAULT returns; conres is not
	 * read.
	 */
	@Override
	public int getDualSimMode(ContentResolver conres) {
		return 3;
	}

	@Override
	public int getIccCardAnrCountDualCard(int slotId) {
		return 0;
	}

	@Override
	public int getIccCardEmailCountDualCard(int slotId) {
		return 0;
	}

	@Override
	public String getIccidDualCard(Context con, int slotId) {
		// The method never returns null. Every path that finds nothing leaves or resets this empty
		// string, and a slot id other than 0 or 1 skips every branch and returns it.
		String iccid = "";
		// A query runs only while the slot's cache is empty, so a failed read is retried on the
		// next call.
		if ((slotId == 0 && TextUtils.isEmpty(sCard1Iccid))
				|| (slotId == 1 && TextUtils.isEmpty(sCard2Iccid))) {
			if (isDualCardSupport()) {
				Object MSimTM = LoadMethod.Load(null,
						NAME_MSIMTELEPHONY_MANAGER, "getDefault");
				if (MSimTM != null) {
					iccid = (String) LoadMethod.MethodInvoke(MSimTM,
							NAME_MSIMTELEPHONY_MANAGER, "getSimSerialNumber",
							new Class[] { int.class }, new Object[] { slotId });
					// Only a non-empty ICCID is cached; a null from the reflective call becomes
					// "".
					if (!TextUtils.isEmpty(iccid)) {
						if (slotId == 0) {
							sCard1Iccid = iccid;
						} else if (slotId == 1) {
							sCard2Iccid = iccid;
						}
					} else {
						iccid = "";
					}
				}
			} else {
				// Without multi-SIM support, both the default phone service and the "phone2"
				// service are read, and each side can stand in for the other.
				TelephonyManager tm = (TelephonyManager) con
						.getSystemService(Context.TELEPHONY_SERVICE);
				TelephonyManager tm2 = (TelephonyManager) con
						.getSystemService("phone2");
				String tmIccId = "";
				String tm2IccId = "";
				if (tm != null) {
					tmIccId = tm.getSimSerialNumber();
				}
				if (tm2 != null) {
					tm2IccId = tm2.getSimSerialNumber();
				}
				// When one side is empty it copies the other. For example, tm gives "" and tm2
				// gives "X": both become "X", so slot 0 and slot 1 each return and cache "X".
				tmIccId = TextUtils.isEmpty(tmIccId) ? tm2IccId : tmIccId;
				tm2IccId = TextUtils.isEmpty(tm2IccId) ? tmIccId : tm2IccId;
				if (slotId == 0) {
					if (!TextUtils.isEmpty(tmIccId)) {
						iccid = sCard1Iccid = tmIccId;
					}
				} else {
					if (!TextUtils.isEmpty(tm2IccId)) {
						iccid = sCard2Iccid = tm2IccId;
					}
				}
			}

		} else if (slotId == 0 && !TextUtils.isEmpty(sCard1Iccid)) {
			iccid = sCard1Iccid;
		} else if (slotId == 1 && !TextUtils.isEmpty(sCard2Iccid)) {
			iccid = sCard2Iccid;
		}
		return iccid;
	}

	@Override
	public String getOwnerNumberDualCard(Context con, int slotId) {

		String ret = "";
		// On a multi-SIM device only slot 1 is skipped and returns ""; on a single-SIM device
		// every slot queries the same service.
		if (!isDualCardSupport() || slotId != 1) {

			IPhoneSubInfo ps = IPhoneSubInfo.Stub.asInterface(ServiceManager
					.getService("iphonesubinfo"));

			if (ps != null) {

				try {

					ret = ps.getLine1Number(con.getPackageName(), null);

				} catch (RemoteException e) {
					// A remote failure is only printed, and the method returns "".
					e.printStackTrace();
				}
			}
		}

		return ret;

	}

	@Override
	public int getRoamingReminderModeSetting(ContentResolver conRes) {
		return 0;
	}

	@Override
	public int getSimCardType() throws RemoteException {
		return getSimCardTypeDualCard(0);
	}

	@Override
	public int getSimCardTypeDualCard(int slotId) throws RemoteException {

		// The method never returns 3. A cache hit returns a stored 0, 1 or 2, and every probe path
		// starts from 0.
		int cardType = 3;
		/** when the card type has been determined before, return it directly. */
		if (slotId == 0 && sCard1Type != 3) {
			cardType = sCard1Type;
		} else if (slotId == 1 && sCard2Type != 3) {
			cardType = sCard2Type;
		} else {
			cardType = 0;

			// card types: 0 = SIM, 1 = USIM, 2 = RUIM
			if (isDualCardSupport()) {
				// If the class is missing or the manager is null, 0 is returned and nothing is
				// cached.
				if (LoadMethod.isClassExisted(NAME_MSIMTELEPHONY_MANAGER)) {
					Object msimTeleManager = LoadMethod.Load(null,
							NAME_MSIMTELEPHONY_MANAGER, "getDefault");

					if (msimTeleManager != null) {
						// When the lookup returns null, the type stays 0 and nothing is cached,
						// so the next call probes again.
						Integer result = (Integer) LoadMethod.MethodInvoke(
								msimTeleManager, NAME_MSIMTELEPHONY_MANAGER,
								"getNetworkType", new Class[] { int.class },
								new Object[] { slotId });
						if (result != null) {
							int type = 0;
							// The card type is derived from the slot's current network type rather
							// than read from the card. For example, HSDPA maps to 1, EVDO_A maps
							// to 2, and LTE, EDGE or unknown map to 0.
							if (result == TelephonyManager.NETWORK_TYPE_UMTS
									|| result == TelephonyManager.NETWORK_TYPE_HSDPA
									|| result == TelephonyManager.NETWORK_TYPE_HSPA
									|| result == TelephonyManager.NETWORK_TYPE_HSUPA
									|| result == TelephonyManager.NETWORK_TYPE_HSPAP) {
								type = 1;
							} else if (result == TelephonyManager.NETWORK_TYPE_1xRTT
									|| result == TelephonyManager.NETWORK_TYPE_CDMA
									|| result == TelephonyManager.NETWORK_TYPE_EVDO_0
									|| result == TelephonyManager.NETWORK_TYPE_EVDO_A
									|| result == TelephonyManager.NETWORK_TYPE_EVDO_B) {
								type = 2;
							}
							cardType = type;
							// Only slots 0 and 1 are cached; a result for any other slot is
							// returned without being stored.
							if (slotId == 0) {
								sCard1Type = cardType;
							} else if (slotId == 1) {
								sCard2Type = cardType;
							}
						}
					}
				}
			} else {
				// Uses the application singleton's services rather than a caller-supplied context.
				TelephonyManager tm = (TelephonyManager) ContactsApplication
						.getInstance().getSystemService(
								Context.TELEPHONY_SERVICE);
				if (tm != null) {
					int type = tm.getNetworkType();
					tm = (TelephonyManager) ContactsApplication.getInstance()
							.getSystemService("phone2");
					int tm2Type = 0;
					if (tm != null) {
						tm2Type = tm.getNetworkType();

					}
					// A type of 0 (unknown network) on one service is replaced by the other's
					// type. For example, if the default reports 0 and phone2 reports HSPA, both
					// become HSPA, so either slot maps to 1.
					type = type == 0 ? tm2Type : type;
					tm2Type = tm2Type == 0 ? type : tm2Type;
					type = slotId == 1 ? tm2Type : type;
					int result = 0;
					if (type == TelephonyManager.NETWORK_TYPE_UMTS
							|| type == TelephonyManager.NETWORK_TYPE_HSDPA
							|| type == TelephonyManager.NETWORK_TYPE_HSPA
							|| type == TelephonyManager.NETWORK_TYPE_HSUPA
							|| type == TelephonyManager.NETWORK_TYPE_HSPAP) {
						result = 1;
					} else if (type == TelephonyManager.NETWORK_TYPE_1xRTT
							|| type == TelephonyManager.NETWORK_TYPE_CDMA
							|| type == TelephonyManager.NETWORK_TYPE_EVDO_0
							|| type == TelephonyManager.NETWORK_TYPE_EVDO_A
							|| type == TelephonyManager.NETWORK_TYPE_EVDO_B) {
						result = 2;
					}
					cardType = result;
					sCard1Type = result;
				}
			}
			// Logged at error level on every probe.
			Log.e(TAG, "==getSimCardTypeDualCard=cardType=[" + cardType + "]");
		}
		return cardType;
	}

	@Override
	public int getSimColorDualCard(Context con, int slotId) {

		return 0;
	}

	@Override
	public String getSimDisplayNameDualCard(Context con, int slotId) {

		String name = "";
		try {
			// Slots other than 0 and 1 return "". A missing settings key makes Settings return
			// null, and that null is returned as is.
			if (slotId == 0) {
				name = Settings.System.getString(con.getContentResolver(),
						"sim1_name");
			} else if (slotId == 1) {
				name = Settings.System.getString(con.getContentResolver(),
						"sim2_name");

			}
		} catch (Exception e) {

			// Runs only when reading the setting throws. The label is the type name plus the
			// 1-based slot, e.g. slot 1 with type 2 gives "UIM2". If the type lookup also throws,
			// 3 stays and the label becomes "CARD2".
			int cardType = 3;
			try {
				cardType = getSimCardTypeDualCard(slotId);
			} catch (Exception e1) {

			}
			StringBuilder builder = new StringBuilder();
			if (cardType == 0) {
				builder.append("SIM");
			} else if (cardType == 2) {
				builder.append("UIM");
			} else if (cardType == 1) {
				builder.append("USIM");

			} else {
				builder.append("CARD");
			}
			builder.append(String.valueOf(slotId + 1));
			name = builder.toString();
		}

		return name;
	}

	@Override
	public Bitmap getSimSettingIcon(Context con, int slotId) {
		return null;
	}

	@Override
	public int getSimStateDualCard(int slotId) {
		// There is no single-SIM fallback here: without a multi-SIM manager, or when the call
		// yields null, the answer is SIM_STATE_UNKNOWN.
		int state = TelephonyManager.SIM_STATE_UNKNOWN;
		Object telephonyManager = LoadMethod.Load(null, NAME_MSIMTELEPHONY_MANAGER, "getDefault");
		if(telephonyManager != null) {
			Integer result = (Integer) LoadMethod.MethodInvoke(telephonyManager,
						NAME_MSIMTELEPHONY_MANAGER, "getSimState",
						new Class[] { int.class }, new Object[] { slotId });
			if (result != null) {
				state = result;
			}
		}
		return state;
	}

	@Override
	public Uri getSimUriDualCard(int slotId) {

		Uri result;
		// On multi-SIM devices slot 0 uses "adn", slot 1 uses "adn_sub2", and any other slot, like
		// every single-SIM case, falls back to the plain icc provider.
		if (isDualCardSupport()) {
			if (slotId == 0) {

				result = Uri.parse("content://iccmsim/adn");

			} else if (slotId == 1) {

				result = Uri.parse("content://iccmsim/adn_sub2");
			} else {
				result = Uri.parse("content://icc/adn");
			}

		} else {
			result = Uri.parse("content://icc/adn");
		}

		return result;
	}

	@Override
	public long getSmsSimSetting(ContentResolver conres) {

		// A missing key reads as -1 and becomes the always-ask constant. A stored 0 becomes 1 and
		// a stored 1 becomes 2; any other stored value is returned unchanged.
		long result = Settings.System.getInt(conres,
				"multi_sim_sms", -1);
		if (result == -1) {
			result = IdeafriendMsgAdapter.DEFAULT_SIM_SETTING_ALWAYS_ASK;
		} else if (result == 0) {
			result = 1;
		} else if (result == 1) {
			result = 2;
		}

		return result;

	}

	@Override
	public int getVoiceCallSimSetting(Context context) {

		// A missing prompt setting is only logged and leaves 0, which counts as not prompted.
		int prompt = 0;

		try {
			prompt = Settings.System.getInt(context.getContentResolver(),
					"multi_sim_voice_prompt");
		} catch (Settings.SettingNotFoundException snfe) {
			Log.e(TAG, "Settings Exception Reading Dual Sim Voice Prompt Values");
		}

		boolean prompted = false;
		if (prompt == 0) {
			prompted = false;
		} else {
			prompted = true;
		}

		int subscription = 0;
		if (prompted) {
			// When the user is prompted per call, the not-set constant -5 is returned, cast to
			// int.
			subscription = (int) getConst_DEFAULT_SIM_NOT_SET();
			Log.e(TAG, "prompt=" + prompted);

		} else {

			boolean isMultSimAvailable = false;
			// When both operator properties are present, the stored voice-call subscription is
			// used, and a missing key leaves 0. Otherwise the default subscription is read
			// reflectively from the multi-SIM phone factory.
			String strOpNumeric1 = SystemProperties
					.get("gsm.sim.operator.numeric");
			String strOpNumeric2 = SystemProperties
					.get("gsm.sim2.operator.numeric");
			if (strOpNumeric2 != null && strOpNumeric1 != null) {

				isMultSimAvailable = true;
			}

			Log.e(TAG, "isMultSimAvailable=" + isMultSimAvailable);
			if (isMultSimAvailable) {
				try {
					subscription = Settings.System.getInt(
							context.getContentResolver(),
							"multi_sim_voice_call");
				} catch (Settings.SettingNotFoundException snfe) {
					Log.e(TAG, "Settings Exception Reading Dual Sim Voice Call Values");
				}
			} else {

				subscription = (Integer) LoadMethod.Load(null,
						"com.codeaurora.telephony.msim.MSimPhoneFactory",
						"getDefaultSubscription");

			}
			Log.e(TAG, "subscription=" + subscription);
		}

		return subscription;
	}

	@Override
	public String getVoiceMailNumberDualCard(int slotId) {

		// The method never returns null: it gives "" when the manager is unavailable or the
		// reflective call yields null.
		String number = "";
		Object msimTelemanager = LoadMethod.Load(null,
				NAME_MSIMTELEPHONY_MANAGER, "getDefault");
		if (msimTelemanager != null) {
			number = (String) LoadMethod.MethodInvoke(msimTelemanager,
					NAME_MSIMTELEPHONY_MANAGER, "getVoiceMailNumber",
					new Class[] { int.class }, new Object[] { slotId });

			if(number == null) {
				number = "";
			}
		}

		return number;

	}

	@Override
	public  boolean handlePinMmiDualCard(String string, int slotId) {
		return false;
	}

	@Override
	public boolean hasIccCardDualCard(int slotId) {

		// Boxed because the reflective call can yield null, which the final line maps to false.
		Boolean result = false;

		if (isDualCardSupport()) {

			Object msimManager = LoadMethod.Load(null,
					NAME_MSIMTELEPHONY_MANAGER, "getDefault");
			if (msimManager != null) {

				result = (Boolean) LoadMethod.MethodInvoke(msimManager,
						NAME_MSIMTELEPHONY_MANAGER, "hasIccCard",
						new Class[] { int.class }, new Object[] { slotId });

			}

		} else {

			// Without multi-SIM support, the default phone service is asked first and "phone2"
			// only when the first reports no card, so either one reporting a card gives true.
			ITelephony phone = ITelephony.Stub.asInterface(ServiceManager
					.getService(Context.TELEPHONY_SERVICE));

			if (phone != null) {

				try {
					result = phone.hasIccCard();
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
			if (!result) {

				phone = ITelephony.Stub.asInterface(ServiceManager
						.getService("phone2"));
				if (phone != null) {

					try {
						result = phone.hasIccCard();
					} catch (RemoteException e) {

						e.printStackTrace();
					}
				}
			}

		}

		return result == null ? false : result;
	}

	@Override
	public int isEnableInternetCall(ContentResolver conres) {
		return 0;
	}

	@Override
	public boolean isFDNEnabled() throws RemoteException {
		return false;
	}

	@Override
	public boolean isFDNEnabledDualCard(int slotId) throws RemoteException {
		return false;
	}

	@Override
	public boolean isIccCardSupportEmailDualCard(int slotId) {
		return false;
	}

	@Override
	public boolean isIccCardSupportSlaveFieldDualCard(int slotId) {

		return false;

	}

	@Override
	public boolean isNetworkRoamingDualCard(int slotId) {

		return false;
	}

	@Override
	public boolean isRadioOnDualCard(int slotId) throws RemoteException {

		boolean result = false;
		// True only when a card is present and the global airplane flag is off. The per-slot
		// airplane keys used by isSimSlotActive are not consulted here.
		if (hasIccCardDualCard(slotId)) {
			boolean airPlaneMode = Settings.System.getInt(
					ContactsApplication.getInstance().getApplicationContext()
							.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, 0) == 1;
			result = !airPlaneMode;

		}
		return result;
	}

	@Override
	public boolean isTablet() {
		return false;
	}

	@Override
	public void listenDualCard(Context con, PhoneStateListener listener,
			int events, int slotId) {

		// When the "phone_msim" service is absent, nothing is registered and no error is logged.
		Object teleManager = con.getSystemService("phone_msim");

		if (teleManager != null) {

			if (slotId == 0 || slotId == 1) {

				// The slot is written into the listener's mSubscription field before listen is
				// called, so the value is in place at registration; if the field does not exist,
				// the listener is not registered at all.
				if (LoadMethod.isFieldExisted(NAME_PHONE_STATE_LISTENER, "mSubscription")) {
					LoadMethod.setObjectValue(
							listener,
							NAME_PHONE_STATE_LISTENER,
							"mSubscription", slotId);
					LoadMethod.MethodInvoke(teleManager,
							NAME_MSIMTELEPHONY_MANAGER, "listen",
							new Class[] { PhoneStateListener.class, int.class },
							new Object[] { listener, events });
				}

			} else {

				Log.e(TAG, "listenDualCard invalid slot id!");
			}
		}

	}

	@Override
	public boolean setOwnerNumberDualCard(Context con, String number, int slotId) {

		return false;
	}

	@Override
	public boolean isSimSlotActive(Context context, int slotId) {
		boolean isActive = false;
		// A stored 0 or a missing key counts as active. For example, sim2_airplane_mode_on = 1
		// makes slot 1 inactive, and on multi-SIM devices any slot other than 0 or 1 reports
		// false.
		if (isDualCardSupport()) {
			if (slotId == 0) {
				isActive = Settings.System.getInt(context.getContentResolver(),
						"sim1_airplane_mode_on", 0) == 0;
			} else if (slotId == 1) {
				isActive = Settings.System.getInt(context.getContentResolver(),
						"sim2_airplane_mode_on", 0) == 0;
			}
		} else {
			isActive = Settings.System.getInt(context.getContentResolver(),
					"airplane_mode_on", 0) == 0;
		}
		return isActive;
	}

	@Override
	public boolean requestRouteToHost(ConnectivityManager conMan,
			int networkType, int addr, int simId) {

		// simId is ignored, and the call goes straight to the single-network ConnectivityManager
		// method, as getNetworkInfo does below.
		return conMan.requestRouteToHost(networkType, addr);
	}

	@Override
	public NetworkInfo getNetworkInfo(ConnectivityManager conMan,
			int networkType, int simId) {

		return conMan.getNetworkInfo(networkType);
	}

	@Override
	public long getConst_DEFAULT_SIM_NOT_SET() {

		// getVoiceCallSimSetting returns this value, cast to int, when the voice prompt setting is
		// on.
		return -5L;
	}

	@Override
	public long getConst_DEFAULT_SIM_SETTING_ALWAYS_ASK() {
		return -1L;
	}

	@Override
	public int getConst_DUAL_SIM_MODE_SETTING_DEFAULT() {
		return 3;
	}

	@Override
	public long getConst_VOICE_CALL_SIM_SETTING_INTERNET() {

		return -2L;
	}

	@Override
	public String getConst_Intent_CALL_SETTINGS_CALSS_NAME() {

		return "com.android.phone.MSimCallFeaturesSetting";
	}

	@Override
	public String getConst_Intent_EXTRA_CALL_FORCE_SLOT() {

		return "com.android.phone.force.slot";
	}

	@Override
	public String getConst_Intent_EXTRA_CALL_IS_IP_CALL() {

		return "com.android.phone.extra.ip";
	}

	@Override
	public String getConst_Intent_EXTRA_CALL_IS_VIDEO_CALL() {

		return "com.android.phone.extra.video";

	}

	@Override
	public String getConst_Intent_EXTRA_CALL_SLOT_ID() {
		return "com.android.phone.extra.slot";
	}

	@Override
	public String getConst_Intent_MAIN_CALL_SETTINGS_ACTION() {

		return "android.intent.action.SimSettings";
	}

	@Override
	public String getConst_Intent_PHONE_PACKAGE() {
		return "com.android.phone";
	}

	/**
	 * These list and security methods store nothing: every constant getter, insert and query here
	 * returns 0 or false.
	 */
	@Override
	public boolean lenovoSecure_IsEnable() {
		return false;
	}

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
	public int lenovoSecure_getConst_SUCCESS() {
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
	public boolean lenovoSecure_delFromBlack(Context context, int filterType, String number) {
		return false;
	}

	@Override
	public boolean lenovoSecure_delFromWhite(Context context, String number) {
		return false;
	}

	@Override
	public boolean lenovoSecure_inList(Context context, String number, int listType,
			int filterType) {
		return false;
	}

	@Override
	public int lenovoSecure_insertToBlack(Context context, int listType, String number) {
		return 0;
	}

	@Override
	public int lenovoSecure_insertToList(Context context, String name, String number,
			int listType, int filterType) {
		return 0;
	}

	@Override
	public int lenovoSecure_insertToWhite(Context context, String number) {
		return 0;
	}

	@Override
	public boolean lenovoSecure_isInBlack(Context context, int type, String number) {
		return false;
	}

	@Override
	public boolean lenovoSecure_isInWhite(Context context, String number) {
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
	public boolean isSimIMSISupport() {
		return true;
	}

	@Override
	public String getSimCardImsiBySlotId(Context context, int slot_id) {
		// slot_id is not consulted; the subscriber ID always comes from the default phone service,
		// and null is returned when that service is absent.
		String imsi = null;
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			imsi = tm.getSubscriberId();
		}
		return imsi;
	}

	@Override
	public long getSMS_SIM_AUTO() {
		// Equals what getSmsSimSetting returns for a stored setting of 0.
		return 1;
	}

	@Override
	public boolean isDSDASupport() {

		return false;
	}

	@Override
	public boolean getTDLTEOnlyEnable(Context context) {
		return false;
	}

	@Override
	public int getCallState(Context con, int slotId) {
		return 0;
	}

	/**
	 * The cell broadcast methods change nothing: queries and updates return false and the config
	 * getter returns null.
	 */
	@Override
	public  boolean queryCellBroadcastSmsActivation(int slotId) {
		return false;
	}

	@Override
	public  boolean activateCellBroadcastSms(boolean activate, int slotId) {
		return false;
	}

	@Override
	public  boolean setCellBroadcastSmsConfig(
			SmsBroadcastConfigInfo[] channels, SmsBroadcastConfigInfo[] languages,
			int slotId) {
		return false;
	}

	@Override
	public  SmsBroadcastConfigInfo[] getCellBroadcastSmsConfig(int slotId) {
		return null;
	}

	@Override
	public  boolean activateCellBroadcastSmsByChanelId(boolean enable,
			int id, int slotId) {
		return false;
	}

	/**
	 * USIM group support is reported as absent, so the group methods below return 0 or null
	 * without contacting the card.
	 */
	@Override
	public  boolean isSupportUsimGroup(int slotId) throws RemoteException {
		return false;
	}

	@Override
	public  Map<Integer, String> getUsimGroups(int slotId)
			throws RemoteException {
		return null;
	}

	@Override
	public  int insertUsimGroup(String grpName, int slotId)
			throws RemoteException {
		return 0;
	}

	@Override
	public  int updateUsimGroup(int grpIndex, String grpName, int slotId)
			throws RemoteException {
		return 0;
	}

	@Override
	public  int addContactToGroup(int subindex, int grpIndex, int slotId)
			throws RemoteException {
		return 0;
	}

	@Override
	public  int addContactToGroup(String name, String number,
			String[] anrNumber, String email, int groupIndex,
			int slotId) throws RemoteException {
		return 0;
	}

	@Override
	public  int removeContactFromGroup(int update, int indicator, int slotId)
			throws RemoteException {
		return 0;
	}

	@Override
	public  int removeContactFromGroup(String name, String number,
			String[] anrNumber, String email, int groupIndex, int slotId) throws RemoteException {
		return 0;
	}

	@Override
	public  int getUsimGroupNameMaxLen(int slotId) throws RemoteException {
		return 0;
	}

	@Override
	public  int getUsimGroupMaxCount(int slotId) throws RemoteException {
		return 0;
	}

	@Override
	public int deleteUsimGroup(int grpIndex, int slotId)
			throws RemoteException {
		return 0;
	}

	@Override
	public int deleteUsimGroup(String name, int slotId) throws RemoteException {
		return 0;
	}

	/**
	 * No UA profile URL is provided; callers receive null.
	 */
	@Override
	public String getUAProfileUrl() {
		return null;
	}
}
