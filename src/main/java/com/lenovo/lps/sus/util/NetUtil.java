/*
 * Answers whether the device's active network is connected at all, or connected over Wi-Fi, both
 * by reading the ConnectivityManager's active NetworkInfo through one shared helper.
 */
package com.lenovo.lps.sus.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network state as SUS needs it.
 */
public final class NetUtil {
	private NetUtil() {
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isWlanConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * A missing connectivity service yields null, which both callers treat as not connected.
	 */
	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
