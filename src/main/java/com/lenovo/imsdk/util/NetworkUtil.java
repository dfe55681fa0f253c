/*
 * Network checks on the active network reported by ConnectivityManager. It also reads the HTTP
 * proxy host and port from the http.proxyHost and http.proxyPort system properties.
 */
package com.lenovo.imsdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static boolean isNetConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetConnecting(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // True only while connecting: connected or connecting, but not yet connected.
        return info != null && info.isConnectedOrConnecting() && !info.isConnected();
    }

    /** The system HTTP proxy host, or null when there is none. */
    public static String getNetworkProxyUrl() {
        String host = System.getProperty("http.proxyHost");
        return host == null || host.length() == 0 ? null : host;
    }

    public static int getNetworkProxyPort() {
        try {
            // A missing or non-numeric port falls back to 80; for example, "abc" gives 80.
            return Integer.parseInt(System.getProperty("http.proxyPort", "80"));
        } catch (NumberFormatException e) {
            return 80;
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no service or no active network this returns null, which makes both checks false.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
