/*
 * Reports whether the device has a usable network and whether that network is Wi-Fi. Both checks
 * read the ConnectivityManager's active network, and a missing active network counts as false in
 * each.
 */
package com.lenovo.feedback.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static boolean isNetAvailable(Context mContext) {
        NetworkInfo info = getActiveNetworkInfo(mContext);
        return (info != null) ? info.isAvailable() : false;
    }

    private static NetworkInfo getActiveNetworkInfo(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // This is null when no network is active, so both callers test for null before reading it.
        return cm.getActiveNetworkInfo();
    }

    public static boolean isWifi(Context mContext) {
        try {
            NetworkInfo ni = getActiveNetworkInfo(mContext);
            if (ni == null) {
                return false;
            }
            int nType = ni.getType();
            return (nType == ConnectivityManager.TYPE_WIFI);
        } catch (Exception e) {
            return false;
        }
    }
}
