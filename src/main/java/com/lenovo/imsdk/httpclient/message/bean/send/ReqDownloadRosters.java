/*
 * Request for roster changes that sends the token plus a time string in the body. Its reply type
 * splits the changes into added, deleted and updated lists.
 */
package com.lenovo.imsdk.httpclient.message.bean.send;

import com.lenovo.imsdk.httpclient.message.HttpEventEnum;

@RequestConfig(url = "https://friend.imservice.example/friend/contactnew/down", okEvent = HttpEventEnum.DOWNLOAD_ROSTERS_OK, failEvent = HttpEventEnum.DOWNLOAD_ROSTERS_FAIL, description = "下载名单")
public class ReqDownloadRosters extends BaseReq {
    @TokenField
    public String token;
    @BodyField
    public String time;

    /**
     * The time value is a plain string, stored unchanged with no parsing. The roster sync payload
     * also returns a time string.
     */
    public ReqDownloadRosters(String msgid, String token, String time) {
        super(msgid);
        this.token = token;
        this.time = time;
    }

}
