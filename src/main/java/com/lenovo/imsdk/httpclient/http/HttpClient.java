/*
 * Each instance is one prepared HTTP request: excute sends it and shutdown releases its
 * connection.
 */
package com.lenovo.imsdk.httpclient.http;

public interface HttpClient {
    public HttpResult excute() throws Exception;

    public void shutdown();
}
