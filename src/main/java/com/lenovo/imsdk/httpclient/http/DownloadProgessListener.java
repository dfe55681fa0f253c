/*
 * Receives download progress as a whole-number percentage.
 */
package com.lenovo.imsdk.httpclient.http;

/**
 * Http下载进度监听器
 */
public interface DownloadProgessListener {
    void onDownloadProgess(int rate);
}
