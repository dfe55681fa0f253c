/*
 * Reply that lists manager accounts together with a time string.
 */
package com.lenovo.imsdk.httpclient.message.bean.in;

/**
 * 查询应答
 */
public class ReplyQueryManagerAccounts extends BaseReply {
    public SQueryManagerAccounts data;
}
