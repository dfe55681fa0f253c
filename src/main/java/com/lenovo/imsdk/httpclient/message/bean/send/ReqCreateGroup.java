/*
 * Request to create a named group from a set of member ids, sent with the caller's token. The
 * member ids and the name are body fields.
 */
package com.lenovo.imsdk.httpclient.message.bean.send;

import com.lenovo.imsdk.httpclient.message.HttpEventEnum;
import com.lenovo.imsdk.util.StringUtil;

import java.util.List;

/**
 * 创建群聊请求消息
 */
@RequestConfig(url = "https://friend.imservice.example/friend/group/create", okEvent = HttpEventEnum.CREATE_GROUP_OK, failEvent = HttpEventEnum.CREATE_GROUP_FAIL, description = "新建群聊")
public class ReqCreateGroup extends BaseReq {
    @TokenField
    public String token;
    @BodyField
    public String fids;
    @BodyField
    public String name;

    /**
     * Unlike the roster requests, this takes the ids as strings and joins them with commas
     * directly, with no integer conversion step. The name is stored unchanged.
     */
    public ReqCreateGroup(String msgid, String token, List<String> list, String name) {
        super(msgid);
        this.token = token;
        this.fids = StringUtil.joinStrings(list, ",");
        this.name = name;
    }

}
