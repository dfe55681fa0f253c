/*
 * Request that sends only a phone number in the body. It has no token field, so it can be built
 * before a token exists.
 */
package com.lenovo.imsdk.httpclient.message.bean.send;

import com.lenovo.imsdk.httpclient.message.HttpEventEnum;

/**
 * 获取密码
 */

@RequestConfig(url = "https://login.imservice.example/login/auth/preLogin", okEvent = HttpEventEnum.GET_PASS_OK, failEvent = HttpEventEnum.GET_PASS_FAIL, description = "获取验证码")
public class ReqGetPass extends BaseReq {
    @BodyField
    public String phone;

    /**
     * The phone is stored unchanged. The class annotation's description names this action as
     * fetching a verification code.
     */
    public ReqGetPass(String msgid, String phone) {
        super(msgid);
        this.phone = phone;
    }
}
