package com.lenovo.RPSFeedback.sdk.util;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * The SDK's device helpers: the network state the tasks check before they run, and the
 * identifiers sent in HardEnvironment.
 */
public class PlusUtil {

	private static final String TAG = "PlusUtil";

	public static class NetworkStatus {

		private static int status = Constants.Network.STATUS_OFFLINE;
		private static int subtype = 0;

		/** Reads the active network; called at init and on every connectivity change. */
		public static void setNetworkStatus(Context context) {
			int newStatus = Constants.Network.STATUS_OFFLINE;
			int newSubtype = 0;
			try {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					newSubtype = info.getSubtype();
					if (info.getType() == ConnectivityManager.TYPE_WIFI
							|| info.getType() == ConnectivityManager.TYPE_ETHERNET) {
						newStatus = Constants.Network.STATUS_WIFI;
					} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
						switch (newSubtype) {
						case TelephonyManager.NETWORK_TYPE_GPRS:
						case TelephonyManager.NETWORK_TYPE_EDGE:
						case TelephonyManager.NETWORK_TYPE_CDMA:
						case TelephonyManager.NETWORK_TYPE_1xRTT:
						case TelephonyManager.NETWORK_TYPE_IDEN:
							newStatus = Constants.Network.STATUS_2G;
							break;
						default:
							newStatus = Constants.Network.STATUS_3G4G;
							break;
						}
					} else {
						newStatus = Constants.Network.STATUS_NOTCONCERN;
					}
				}
			} catch (Exception e) {
				TLog.e(TAG, "setNetworkStatus", e);
			}
			status = newStatus;
			subtype = newSubtype;
		}

		public static boolean isOnline() {
			return status != Constants.Network.STATUS_OFFLINE;
		}

		/** One of Constants.Network's codes. */
		public static int getNetworkStatus() {
			return status;
		}

		public static int getNetSubtype() {
			return subtype;
		}
	}

	public static class DeviceIdentify {

		private static final String KEY_UUID = "DeviceUUID";
		private static final String KEY_MAC = "WifiMac";

		private static Context context;
		private static String deviceIdType;
		private static String deviceId;
		private static String extraDeviceId;

		/** Picks the device id: the IMEI, else the Wi-Fi MAC, else the serial, else a kept UUID. */
		public static void init(Context ctx) {
			context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
			String imei = getIMEI(context);
			String mac = getMAC();
			String sn = getSN();
			if (!TextUtils.isEmpty(imei)) {
				deviceIdType = "imei";
				deviceId = imei;
			} else if (!TextUtils.isEmpty(mac)) {
				deviceIdType = "mac";
				deviceId = mac;
			} else if (!TextUtils.isEmpty(sn)) {
				deviceIdType = "sn";
				deviceId = sn;
			} else {
				deviceIdType = "uuid";
				deviceId = getUUID();
			}
			extraDeviceId = TextUtils.isEmpty(mac) ? sn : mac;
		}

		public static String getDeviceIdType() {
			return deviceIdType;
		}

		public static String getDeviceID() {
			return deviceId;
		}

		public static String getExtraDeviceID() {
			return extraDeviceId;
		}

		/** The Wi-Fi MAC; the last one read is kept, so it is known while Wi-Fi is off. */
		public static String getMAC() {
			if (context == null) {
				return null;
			}
			String mac = null;
			try {
				WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wm == null ? null : wm.getConnectionInfo();
				mac = info == null ? null : info.getMacAddress();
			} catch (Exception e) {
				TLog.e(TAG, "getMAC", e);
			}
			SharedPreferences sp = prefs();
			if (!TextUtils.isEmpty(mac) && !"02:00:00:00:00:00".equals(mac)) {
				sp.edit().putString(KEY_MAC, mac).apply();
				return mac;
			}
			return sp.getString(KEY_MAC, null);
		}

		public static String getIMEI(Context ctx) {
			try {
				TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
				return tm == null ? null : tm.getDeviceId();
			} catch (Exception e) {
				TLog.e(TAG, "getIMEI", e);
				return null;
			}
		}

		public static String getIMEI(Context ctx, int slot) {
			try {
				TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
				return tm == null ? null : tm.getDeviceId(slot);
			} catch (Exception e) {
				TLog.e(TAG, "getIMEI " + slot, e);
				return null;
			}
		}

		public static String getSN() {
			String sn = Build.SERIAL;
			return Build.UNKNOWN.equals(sn) ? null : sn;
		}

		/** Keeps the MAC read now, for the times Wi-Fi is switched off. */
		public static void setOffWifiListener() {
			getMAC();
		}

		private static String getUUID() {
			SharedPreferences sp = prefs();
			String uuid = sp.getString(KEY_UUID, null);
			if (uuid == null) {
				uuid = UUID.randomUUID().toString();
				sp.edit().putString(KEY_UUID, uuid).apply();
			}
			return uuid;
		}

		private static SharedPreferences prefs() {
			return context.getSharedPreferences(Constants.SharedPreference.PLUSUTIL, Context.MODE_PRIVATE);
		}
	}
}
