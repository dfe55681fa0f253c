package com.lenovo.imsdk.httpclient;

public class Config {
    /**
     * Test endpoints use plain http while the production ones below use https.
     */
    public final static String HTTP_BASE_URL_FRIEND_TEST = "http://friend.imtest.example/friend";// 测试环境
    public final static String HTTP_BASE_URL_LOGIN_TEST = "http://login.imtest.example/login";// 测试环境
    public final static String HTTP_BASE_URL_WEBIM_TEST = "http://friend.imtest.example/webim";// 测试环境

    public final static String HTTP_BASE_URL_FRIEND = "https://friend.im.example/friend";
    public final static String HTTP_BASE_URL_LOGIN = "https://login.im.example/login";
    public final static String HTTP_BASE_URL_WEBIM = "https://friend.im.example/webim";

    /**
     * Decides whether callers pick the *_TEST or the production base URLs; it is mutable and
     * shared by every thread.
     */
    public static Boolean isFormalServer = true; // 用于区分正式和测试环境，默认使用正式环境

    /**
     * Base URL (scheme, host, port) that takes the place of the host of every request, from the
     * setting that loadServerUrl reads; null keeps the hosts above.
     */
    public static String serverUrl;

    /** Preference file and key of the IM server setting; the manifest meta-data of the same key is its default. */
    public static final String SERVER_PREFS = "lenovoim_server";
    public static final String SERVER_URL_KEY = "com.lenovo.imsdk.SERVER_URL";

    /** url on the server that the setting names (its path kept), or url itself when there is no setting. */
    public static String repoint(String url) {
        if (serverUrl == null || serverUrl.length() == 0 || url == null) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return serverUrl + (path < 0 ? "" : url.substring(path));
    }

    public static void loadServerUrl(android.content.Context context) {
        String url = context.getSharedPreferences(SERVER_PREFS, android.content.Context.MODE_PRIVATE)
                .getString(SERVER_URL_KEY, null);
        if (url == null) {
            try {
                android.os.Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        android.content.pm.PackageManager.GET_META_DATA).metaData;
                url = meta == null ? null : meta.getString(SERVER_URL_KEY);
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                url = null;
            }
        }
        serverUrl = url;
    }
}
