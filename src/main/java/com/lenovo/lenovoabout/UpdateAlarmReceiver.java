/*
 * Runs an automatic update check when the broadcast arrives, if the network allows it. Before
 * checking, it resets the last prompted version code to -1. It then starts a check with the toast
 * hidden, passing false as the second argument where the activity's checks pass true.
 */
package com.lenovo.lenovoabout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lenovo.lenovoabout.api.AboutConfig;
import com.lenovo.lenovoabout.update.SusUpdateInspector;
import com.lenovo.lenovoabout.update.UpdateInspector;
import com.lenovo.lenovoabout.update.UpdatePrefHelper;
import com.lenovo.lenovoabout.update.base.NetworkHelper;

/*
 * 收到广播时进行自动升级检查
 */
public class UpdateAlarmReceiver extends BroadcastReceiver {
	
	private NetworkHelper mNetworkHelper;
	private AboutConfig mAboutConfig;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("UpdateAlarmReceiver", "onReceive: Auto Check Update");
		
		// Helpers are rebuilt on every broadcast from the context passed in, and isAutoCheckUpdate
		// reads them.
		mNetworkHelper = new NetworkHelper(context);
		mAboutConfig = new AboutConfig(context);
		
		if(isAutoCheckUpdate()) {
			clearLastPromtVersionCode(context);
			UpdateInspector updateInspector = new SusUpdateInspector(context);
			updateInspector.hideToast();
			updateInspector.asyncCheckUpdate(true, false);
		}
	}
	
	/**
	 * 清理已经提示过的版本号
	 * @param context
	 */
	void clearLastPromtVersionCode(Context context) {
		UpdatePrefHelper updatePrefHelper = new UpdatePrefHelper(context);
		updatePrefHelper.setLastPromtVersionCode(-1);
	}

	/**
	 * <pre>
	 * 以下情况进行自动升级检查：
	 * 
	 * 1）网络必须可用
	 * 
	 * 2）如果只有WiFi下可以进行自动升级检查，当前必须是WiFi网络才能进行自动升级检查
	 * 
	 * 如果进行自动检查更新，返回true, 否则返回false
	 */
	boolean isAutoCheckUpdate() {
		boolean flag = false;
		// The do-while(false) lets a failed connectivity test break out with flag still false;
		// unlike the activity's check, there is no config switch and no package test here.
		do {
			// 网络可行
			if (!mNetworkHelper.isConnected()) {
				break;
			}
			// 只有在WiFi网络下，才能进行检查
			if (mAboutConfig.isAutoCheckUpdateOnlyWiFi()) {
				flag = mNetworkHelper.isWiFiConnected();
			} else {
				flag = true;
			}
		} while(false);

		return flag;
	}
}
