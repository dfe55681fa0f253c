/*
 * Reply to a group-member query, whose payload holds the group id, name and member list.
 */
package com.lenovo.imsdk.httpclient.message.bean.in;

/**
 * 查询群成员应答消息
 */
public class ReplyQueryGroupMembers extends BaseReply {
    
    public SGroupDetail data;
    
}
