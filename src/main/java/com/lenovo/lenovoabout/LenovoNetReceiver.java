/*
 * Listens for connectivity-change broadcasts and starts a background update check when Wi-Fi is
 * connected and AboutConfig enables auto checking on Wi-Fi. Other broadcast actions are ignored.
 * SusUpdateInspector decides whether a check is due before asyncCheckUpdate runs.
 */
package com.lenovo.lenovoabout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.lenovo.lenovoabout.api.AboutConfig;
import com.lenovo.lenovoabout.update.SusUpdateInspector;
import com.lenovo.lenovoabout.update.base.NetworkHelper;

public class LenovoNetReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			NetworkHelper mNetworkHelper = new NetworkHelper(context);
			AboutConfig mAboutConfig = new AboutConfig(context);
			// 当网络类型是WIFI并且打开了自动检查更新时
			if (mNetworkHelper.isWiFiConnected()
					&& mAboutConfig.isAutoCheckUpdateOnWiFiConnected()) {
				Log.d("LenovoNetReceiver", "onReceive: Auto Check Update");
				SusUpdateInspector mSusUpdateInspector = new SusUpdateInspector(
						context);
				// hideToast is called before the timing check, so it applies even when no check
				// follows.
				mSusUpdateInspector.hideToast();
				if (mSusUpdateInspector.shouldCheckingUpdateNow()) {
					mSusUpdateInspector.asyncCheckUpdate(true, false);
				} else {
					Log.d("LenovoNetReceiver", "Two soon to check update.");
				}
			}
		}
	}
}
