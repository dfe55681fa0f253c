/*
 * Reply for a media download, holding the source url and file path beside the base fields.
 */
package com.lenovo.imsdk.httpclient.message.bean.in;

/**
 * 接受数据包，下载多媒体消息
 */
public class ReplyDownloadMedia extends BaseReply {
    public String url;
    public String filePath;
}
