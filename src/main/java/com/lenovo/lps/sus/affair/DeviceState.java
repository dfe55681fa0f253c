package com.lenovo.lps.sus.affair;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * How well the device is connected, for a query that may be answered late: getLevel() 0 = no
 * network, 1 = mobile data, 2 = Wi-Fi; check() whether the state can be read at all.
 */
public final class DeviceState {
	private DeviceState() {
	}

	public static boolean check(Context context) {
		return context != null && context.getSystemService(Context.CONNECTIVITY_SERVICE) != null;
	}

	/**
	 * Needs a context for which check() is true; a null context throws.
	 */
	public static int getLevel(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Any connected type other than Wi-Fi, Ethernet for example, counts as mobile data (1).
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
	}
}
