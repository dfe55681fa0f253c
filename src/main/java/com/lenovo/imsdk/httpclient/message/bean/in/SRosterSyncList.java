/*
 * Roster sync payload that sorts entries into added, deleted and updated lists, with a time string
 * returned alongside them.
 */
package com.lenovo.imsdk.httpclient.message.bean.in;

import java.util.ArrayList;

/**
 * 接受数据包，下载名单信息
 */
public class SRosterSyncList {
    public String time;
    // 新增名单
    public ArrayList<SRoster> a;
    // 删除名单
    public ArrayList<SRoster> d;
    // 更新名单
    public ArrayList<SRoster> u;
}
