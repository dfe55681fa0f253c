/*
 * Request to add the member fid to the group gid, sent with the caller's token. The class
 * annotation names its endpoint and its success and failure events.
 */
package com.lenovo.imsdk.httpclient.message.bean.send;

import com.lenovo.imsdk.httpclient.message.HttpEventEnum;

/**
 * 增加群成员请求消息
 */
@RequestConfig(url = "https://friend.imservice.example/friend/group/add", okEvent = HttpEventEnum.ADD_GROUP_MEMBER_OK, failEvent = HttpEventEnum.ADD_GROUP_MEMBER_FAIL, description = "添加群成员")
public class ReqAddGroupMember extends BaseReq {
    @TokenField
    public String token;
    @BodyField
    public long fid;
    @BodyField
    public long gid;

    /**
     * The parameters come in the order gid then fid, while the fields are declared fid first.
     * Swapping the arguments at a call site would quietly target the wrong ids.
     */
    public ReqAddGroupMember(String msgid,String token, long gid, long fid) {
        super(msgid);
        this.token = token;
        this.gid = gid;
        this.fid = fid;
    }

}
