/*
 * Reply to a media upload, whose SMedia payload describes the stored file.
 */
package com.lenovo.imsdk.httpclient.message.bean.in;

/**
 * 接受数据包，上传多媒体消息回应
 */
public class ReplyUploadMedia extends BaseReply {

    public SMedia data;
}
