/*
 * Request to download user data. It has the same shape as ReqDownloadRosters but its own endpoint
 * and events.
 */
package com.lenovo.imsdk.httpclient.message.bean.send;

import com.lenovo.imsdk.httpclient.message.HttpEventEnum;

@RequestConfig(url = "https://friend.imservice.example/friend/contactnew/downUser", okEvent = HttpEventEnum.DOWNLOAD_USERS_OK, failEvent = HttpEventEnum.DOWNLOAD_USERS_FAIL, description = "下载用户")
public class ReqDownloadUsers extends BaseReq {
    @TokenField
    public String token;
    @BodyField
    public String time;

    /**
     * Stores the token and the time string as given, with no parsing or validation.
     */
    public ReqDownloadUsers(String msgid, String token, String time) {
        super(msgid);
        this.token = token;
        this.time = time;
    }

}
