package com.lenovo.lps.reaper.sdk.b;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * The reaper SDK's device identity, as DeviceInfo.resetDeviceInfo takes it, read from the device:
 * the device id (the Android id) with its type, the OS version, the model, the screen resolution,
 * the manufacturer, the SIM's IMSI (null when not readable), and the id the reaper server
 * assigned (none is assigned here: null).
 */
public class DeviceIdentity {
	private final Context mContext;

	public DeviceIdentity(Context context) {
		mContext = context;
	}

	public String getResolution() {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// Width and height in the current orientation: 1080*1920 in portrait reads 1920*1080 in
		// landscape.
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	public String getDeviceId() {
		// Null when the setting has no value.
		return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getDeviceIdType() {
		return "androidid";
	}

	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getDeviceModel() {
		return Build.MODEL;
	}

	public String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public String getDeviceIdAssignedByServer() {
		return null;
	}

	public String getImsi() {
		try {
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			// Without phone-state permission getSubscriberId throws SecurityException. That case,
			// and a missing telephony service, give null.
			return tm == null ? null : tm.getSubscriberId();
		} catch (SecurityException e) {
			return null;
		}
	}
}
