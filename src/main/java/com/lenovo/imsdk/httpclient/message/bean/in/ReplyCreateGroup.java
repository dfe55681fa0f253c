/*
 * Reply to group creation, carrying a SGid payload beside the base result fields.
 */
package com.lenovo.imsdk.httpclient.message.bean.in;

/**
 * 创建群聊应答消息
 */
public class ReplyCreateGroup extends BaseReply {
    public SGid data;
}
