package com.LenovoFramework.adapter.mms;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.AndroidHttpClient;

import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;

/**
 * Stand-in for the Lenovo ROM framework's LenovoMmsAdapter (absent on other devices): one SIM;
 * the per-SIM MMS network calls of the ROM are not offered. Called members only.
 */
public class LenovoMmsAdapter {
    public static final String SIM_ID = "sim_id";
    public static final String PENDING_SIM_ID = "pending_sim_id";
    public static final String EXTRA_DRM_LEVEL = "android.intent.extra.drm_level";
    public static final int DRM_LEVEL_FL = 1;
    public static final int DRM_LEVEL_SD = 2;
    public static final int DRM_LEVEL_ALL = 4;
    /** PhoneConstants.APN_REQUEST_FAILED */
    private static final int APN_REQUEST_FAILED = 3;

    public static NetworkInfo getNetworkInfo(ConnectivityManager cm, int networkType, int slotId) {
        return cm.getNetworkInfo(networkType);
    }

    public static boolean requestRouteToHost(ConnectivityManager cm, int networkType,
            int hostAddress, int slotId) {
        return false;
    }

    public static int startUsingNetworkFeature(ConnectivityManager cm, int networkType,
            String feature, int slotId) {
        return APN_REQUEST_FAILED;
    }

    public static void stopUsingNetworkFeature(ConnectivityManager cm, int networkType,
            String feature, int slotId) {
    }

    public static int getSimId(NetworkInfo info) {
        return 0;
    }

    public static void setHttpRequestRetryHandler(AndroidHttpClient client,
            DefaultHttpRequestRetryHandler handler) {
    }
}
