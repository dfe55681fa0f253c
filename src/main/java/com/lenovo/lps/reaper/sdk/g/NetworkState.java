package com.lenovo.lps.reaper.sdk.g;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

/**
 * The reaper SDK's network state, stamped on each event: the active network's type
 * (ConnectivityManager.TYPE_*) and its subtype (e.g. TelephonyManager.NETWORK_TYPE_*); -1 when
 * there is no connected network or the SDK is not initialized.
 */
public final class NetworkState {

	private NetworkState() {
	}

	private static NetworkInfo activeNetwork() {
		Context context = AnalyticsTracker.getInstance().getContext();
		if (context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// An active network that is not yet connected counts as none.
		return info != null && info.isConnected() ? info : null;
	}

	public static int getNetworkType() {
		NetworkInfo info = activeNetwork();
		// -1 also before the SDK is initialized, which cannot be told apart from having no
		// network.
		return info == null ? -1 : info.getType();
	}

	public static int getNetworkSubtype() {
		NetworkInfo info = activeNetwork();
		return info == null ? -1 : info.getSubtype();
	}
}
