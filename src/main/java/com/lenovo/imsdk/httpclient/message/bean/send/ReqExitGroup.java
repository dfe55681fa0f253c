/*
 * Request to leave the group identified by gid, authenticated by the token field.
 */
package com.lenovo.imsdk.httpclient.message.bean.send;

import com.lenovo.imsdk.httpclient.message.HttpEventEnum;

/**
 * 退出群 请求消息
 */
@RequestConfig(url = "https://friend.imservice.example/friend/group/exit", okEvent = HttpEventEnum.EXIT_GROUP_OK, failEvent = HttpEventEnum.EXIT_GROUP_FAIL, description = "退出群")
public class ReqExitGroup extends BaseReq {
    @TokenField
    public String token;
    @BodyField
    public long gid;

    /**
     * gid is a long, the same type as the gid fields of SGroup and SGroupDetail. It is stored
     * without any range check.
     */
    public ReqExitGroup(String msgid, String token, long gid) {
        super(msgid);
        this.token = token;
        this.gid = gid;
    }

}
