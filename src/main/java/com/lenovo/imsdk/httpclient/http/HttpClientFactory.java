/*
 * Creates one request object per call from a URL, parameters, headers and an optional HttpConfig;
 * nothing is sent until excute is called on the returned client. The download methods choose
 * between an in-memory download and a streamed one that writes to a file with progress.
 */
package com.lenovo.imsdk.httpclient.http;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Http客户端工厂
 */
public class HttpClientFactory {

    public static HttpClient createPostHttpClient(String url, List<BasicNameValuePair> params, List<BasicNameValuePair> headers, HttpConfig httpConfig) {
        return new PostHttpClient(url, params, headers, httpConfig);
    }

    public static HttpClient createGetHttpClient(String url, List<BasicNameValuePair> params, List<BasicNameValuePair> headers, HttpConfig httpConfig) {
        return new GetHttpClient(url, params, headers, httpConfig);
    }

    public static HttpClient createUploadHttpClient(String url, List<BasicNameValuePair> params, List<FormFile> files, List<BasicNameValuePair> headers, HttpConfig httpConfig) {
        return new UploadHttpClient(url, params, files, headers, httpConfig);
    }

    //非流式的下载
    public static HttpClient createDownloadHttpClient(String url, List<BasicNameValuePair> params, List<BasicNameValuePair> headers, HttpConfig httpConfig) {
        return new DownloadHttpClient(url, params, headers, httpConfig);
    }

    //流式的下载，不支持断点续传
    public static HttpClient createDownloadProgressHttpClient(String url, List<BasicNameValuePair> params, String saveFilePath,
                                                              List<BasicNameValuePair> headers, DownloadProgessListener listener, HttpConfig httpConfig) {
        // A range of 0 sends no Range header and overwrites any existing file at saveFilePath.
        return new DownloadProgressHttpClient(url, params, saveFilePath, headers, listener, httpConfig, 0);
    }

    //流式的下载，支持断点续传
    public static HttpClient createResumingDownloadHttpClient(String url, List<BasicNameValuePair> params, String saveFilePath,
                                                              List<BasicNameValuePair> headers, DownloadProgessListener listener, HttpConfig httpConfig, long range) {
        // A positive range requests the bytes from that offset, and the file is appended to only
        // if the server answers 206.
        return new DownloadProgressHttpClient(url, params, saveFilePath, headers, listener, httpConfig, range);
    }
}
