/*
 * Reply carrying a SSp payload beside the base result fields.
 */
package com.lenovo.imsdk.httpclient.message.bean.in;

/**
 * 获取SP
 */
public class ReplyGetSp extends BaseReply {
    public SSp data;
}
