/*
 * Reply to an offline system-message query. The messages sit in the payload's managers list.
 */
package com.lenovo.imsdk.httpclient.message.bean.in;

/**
 * 接受数据包，查询离线系统消息
 */
public class ReplyQueryOfflineSystemMessages extends BaseReply {
    public SQueryOfflineSystemMessages data;
}
