package com.lenovo.pushservice.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device identifiers sent with the anonymous login.
 */
public class LPDevUtil {

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Returns null when there is no telephony service or when reading the id is refused.
	 */
	public static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId() may itself return null, for example on devices without a modem.
			return tm == null ? null : tm.getDeviceId();
		} catch (SecurityException e) {
			// device ids are restricted to privileged apps on newer systems
			LPLogUtil.error("LPDevUtil", "getImei", e);
			return null;
		}
	}
}
