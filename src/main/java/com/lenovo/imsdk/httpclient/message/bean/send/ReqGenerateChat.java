/*
 * Request to start a chat with a member given by phone number. It sends a sign string in the body
 * alongside the token.
 */
package com.lenovo.imsdk.httpclient.message.bean.send;

import com.lenovo.imsdk.httpclient.message.HttpEventEnum;

/**
 * 生成聊天请求消息
 */
@RequestConfig(url = "https://friend.imservice.example/webim/api/generateChat", okEvent = HttpEventEnum.GENERATE_CHAT_OK, failEvent = HttpEventEnum.GENERATE_CHAT_FAIL, description = "生成聊天")
public class ReqGenerateChat extends BaseReq {
    @TokenField
    public String token;
    @BodyField
    public String memberPhone;
    @BodyField
    public String sign;

    /**
     * The sign value is stored unchanged. Nothing in this class computes or checks it, so the
     * caller must supply a ready value.
     */
    public ReqGenerateChat(String msgid, String token, String memberPhone,
            String sign) {
        super(msgid);
        this.token = token;
        this.memberPhone = memberPhone;
        this.sign = sign;
    }

}
