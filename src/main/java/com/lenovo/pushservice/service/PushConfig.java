package com.lenovo.pushservice.service;

/**
 * PushService的配置文件
 */
public class PushConfig {

    /**
     * true means logging is on whenever this stays unchanged; PushService.onCreate reads it once
     * at startup.
     */
    public static boolean isDebug = true; // debug开关，1.指定LPLogUtil在LPPushService打日志，2.指定LPPushService写LPLogUtil日志
    public static boolean isTestCode = false; //用于调试内部程序
    /** Base URL (scheme, host, port) that replaces the host of every request; null keeps the code's hosts. */
    public static String serverUrl;
    
}
