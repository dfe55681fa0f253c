package com.lenovo.lps.reaper.sdk.b;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

/**
 * The reaper SDK's app version and channel, stamped on each event: the version name, the
 * version code and the channel (the application meta-data SUS_CHANNEL, else "All"). Read from
 * the context the SDK was initialized with.
 */
public final class AppVersionInfo {
	private static final AppVersionInfo sInstance = new AppVersionInfo();
	private static final String DEFAULT_CHANNEL = "All";

	private AppVersionInfo() {
	}

	public static AppVersionInfo getInstance() {
		return sInstance;
	}

	/**
	 * Looked up anew on each call. Null before the tracker is initialized or when the package is
	 * not found.
	 */
	private PackageInfo packageInfo() {
		Context context = AnalyticsTracker.getInstance().getContext();
		if (context == null) {
			return null;
		}
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public String getVersionName() {
		PackageInfo info = packageInfo();
		return info == null ? null : info.versionName;
	}

	/**
	 * 0 when the package info is unavailable, the same default the tracker keeps on a failed
	 * lookup.
	 */
	public int getVersionCode() {
		PackageInfo info = packageInfo();
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * "All" when the tracker is not initialized, when there is no meta-data, or when SUS_CHANNEL
	 * is absent or not a string.
	 */
	public String getChannel() {
		Context context = AnalyticsTracker.getInstance().getContext();
		if (context == null) {
			return DEFAULT_CHANNEL;
		}
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			String channel = info.metaData == null ? null : info.metaData.getString("SUS_CHANNEL");
			return channel == null ? DEFAULT_CHANNEL : channel;
		} catch (PackageManager.NameNotFoundException e) {
			return DEFAULT_CHANNEL;
		}
	}
}
