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
}
