/*
 * Connection and read timeouts in milliseconds, 10 seconds each by default.
 */
package com.lenovo.imsdk.httpclient.http;

/**
 * 网络请求配置
 */
public class HttpConfig {
    public int connectTimeout = 10 * 1000;
    public int socketTimeout = 10 * 1000;

    public static HttpConfig getDefault(){
        return new HttpConfig();
    }
}
