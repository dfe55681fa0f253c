/*
 * Reply to a roster download, with a system-message part and lists of added, deleted and updated
 * rosters.
 */
package com.lenovo.imsdk.httpclient.message.bean.in;

/**
 * 接受数据包，下载名单信息
 */
public class ReplyDownloadRosters extends BaseReply {
    public SRosterSysMsgInfo sys;
    public SRosterSyncList data;
}
