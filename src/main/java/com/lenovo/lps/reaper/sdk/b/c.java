package com.lenovo.lps.reaper.sdk.b;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * The reaper SDK's device identity, as DeviceInfo.resetDeviceInfo takes it, read from the device:
 * b() the device id (the Android id) with d() its type, h() the OS version, k() the model,
 * a() the screen resolution, l() the manufacturer, n() the SIM's IMSI (null when not readable),
 * m() the id the reaper server assigned (none is assigned here: null).
 */
public class c {
	private final Context mContext;

	public c(Context context) {
		mContext = context;
	}

	public String a() {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	public String b() {
		return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String d() {
		return "androidid";
	}

	public String h() {
		return Build.VERSION.RELEASE;
	}

	public String k() {
		return Build.MODEL;
	}

	public String l() {
		return Build.MANUFACTURER;
	}

	public String m() {
		return null;
	}

	public String n() {
		try {
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			return tm == null ? null : tm.getSubscriberId();
		} catch (SecurityException e) {
			return null;
		}
	}
}
