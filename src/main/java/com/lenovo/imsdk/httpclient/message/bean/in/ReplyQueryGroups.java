/*
 * Reply to a group query, wrapping the list of groups in an SGroups payload.
 */
package com.lenovo.imsdk.httpclient.message.bean.in;

/**
 * 查询群应答消息
 */
public class ReplyQueryGroups extends BaseReply {
    
    public SGroups data;
}
