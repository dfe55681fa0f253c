/*
 * Request to fetch settings. It carries only the token, and none of its fields is marked as a body
 * field.
 */
package com.lenovo.imsdk.httpclient.message.bean.send;

import com.lenovo.imsdk.httpclient.message.HttpEventEnum;

/**
 * 获取设定Http请求包
 */
@RequestConfig(url = "https://login.imservice.example/login/user/setting", okEvent = HttpEventEnum.GET_SETTING_OK, failEvent = HttpEventEnum.GET_SETTING_FAIL, description = "获取设定")
public class ReqGetSetting extends BaseReq {

    @TokenField
    public String token;

    /**
     * Holds just the token. Unlike the other token-bearing requests here, no field in this class
     * carries the BodyField marker.
     */
    public ReqGetSetting(String msgid, String token) {
        super(msgid);
        this.token = token;
    }

}
