/*
 * Request to change the user's display name and signature. Both are sent as body fields together
 * with the token.
 */
package com.lenovo.imsdk.httpclient.message.bean.send;

import com.lenovo.imsdk.httpclient.message.HttpEventEnum;

/**
 * Http请求包，编辑用户信息
 */
@RequestConfig(url = "https://login.imservice.example/login/user/editInfo", okEvent = HttpEventEnum.EDIT_USER_INFO_OK, failEvent = HttpEventEnum.EDIT_USER_INFO_FAIL, description = "编辑用户信息")
public class ReqEditUserInfo extends BaseReq {
    @TokenField
    public String token;
    @BodyField
    public String name;
    @BodyField
    public String signature;

    /**
     * Name and signature are stored as given. The constructor makes no null or length checks, so
     * any filtering must happen before this call.
     */
    public ReqEditUserInfo(String msgid, String token, String name,
            String signature) {
        super(msgid);
        this.token = token;
        this.name = name;
        this.signature = signature;
    }

}
