/*
 * Metadata of an uploaded media file: url, media type, MD5 string, and creation and expiry times
 * held as longs.
 */
package com.lenovo.imsdk.httpclient.message.bean.in;

/**
 * 接收数据包中SMedia项
 */
public class SMedia {
    public long createdTime;
    public long expireTime;
    public String md5;
    public String mediaType;
    public String url;
}
