/*
 * Request that sends an spcode in the body, without a token, and asks for the phone number tied to
 * it.
 */
package com.lenovo.imsdk.httpclient.message.bean.send;

import com.lenovo.imsdk.httpclient.message.HttpEventEnum;

/**
 * 获取手机号
 */
@RequestConfig(url = "https://login.imservice.example/login/auth/querySpcode", okEvent = HttpEventEnum.GET_PHONE_OK, failEvent = HttpEventEnum.GET_PHONE_FAIL, description = "获取sp得到的手机号")
public class ReqGetPhone extends BaseReq {
    @BodyField
    public String spcode;

    /**
     * Only spcode and the inherited msgid are set. With no token field, this request can be built
     * before any login token is held.
     */
    public ReqGetPhone(String msgid, String spcode) {
        super(msgid);
        this.spcode = spcode;
    }
}
