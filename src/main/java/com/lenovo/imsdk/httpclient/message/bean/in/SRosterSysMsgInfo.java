/*
 * System-message part of the roster download reply, holding two strings, m and tp.
 */
package com.lenovo.imsdk.httpclient.message.bean.in;

/**
 * 接收数据包中SRosterSysMsgInfo项
 */
public class SRosterSysMsgInfo {
    public String m;
    public String tp;
}
