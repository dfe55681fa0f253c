/*
 * Reply to chat generation, giving the member's numeric id and phone number.
 */
package com.lenovo.imsdk.httpclient.message.bean.in;

/**
 * 生成聊天应答消息
 */
public class ReplyGenerateChat extends BaseReply {
    public long memberId;
    public String memberPhone;
}
