package com.lenovo.imsdk.httpclient.message.bean.send;

import com.lenovo.imsdk.httpclient.message.HttpEventEnum;

/**
 * 获取SP号码: the number that the registration SMS with the msgid goes to.
 */
@RequestConfig(url = "https://login.imservice.example/login/auth/getSp", okEvent = HttpEventEnum.GET_SP_OK, failEvent = HttpEventEnum.GET_SP_FAIL, description = "获取sp号码")
public class ReqGetSp extends BaseReq {
    @BodyField
    public String imsi;

    public ReqGetSp(String msgid, String iccid) {
        super(msgid);
        // The ICCID goes into the request body under the field name imsi.
        this.imsi = iccid;
    }
}
