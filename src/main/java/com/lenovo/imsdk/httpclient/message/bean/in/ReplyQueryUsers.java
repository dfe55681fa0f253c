package com.lenovo.imsdk.httpclient.message.bean.in;

/**
 * 查询用户信息应答消息
 */
public class ReplyQueryUsers extends BaseReply {
 
}
