/*
 * Answers connectivity questions from ConnectivityManager, obtained once in the constructor.
 */
package com.lenovo.lenovoabout.update.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {
	Context mContext;
	ConnectivityManager mConnectivityManager;

	public NetworkHelper(Context context) {
		this.mContext = context;
		mConnectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * True only when an active network exists and is connected; a null active network means
	 * offline.
	 */
	public boolean isConnected() {
		boolean ret = false;
		NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
		if (netInfo != null) {
			ret = netInfo.isConnected();
		}
		return ret;
	}

	/**
	 * Checks the Wi-Fi network specifically, whether or not it is the active one.
	 */
	public boolean isWiFiConnected() {
		boolean ret = false;
		NetworkInfo netInfo = mConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (netInfo != null) {
			ret = netInfo.isConnected();
		}
		return ret;
	}

}
