/*
 * Reply whose payload wraps send statistics in an SSendStats object.
 */
package com.lenovo.imsdk.httpclient.message.bean.in;

/**
 * 查询应答
 */
public class ReplyQueryImSmsStats extends BaseReply {
    public SQueryImSmsStats data;
}
