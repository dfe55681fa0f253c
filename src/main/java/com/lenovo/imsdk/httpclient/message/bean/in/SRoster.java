/*
 * One roster entry with a numeric id, a phone, a name and a list of icon variants.
 */
package com.lenovo.imsdk.httpclient.message.bean.in;

import java.util.ArrayList;

/**
 * 接受数据包，名单信息
 */
public class SRoster {
    public long id;
    // 手机号
    public String p;
    // 名称
    public String n;
    public ArrayList<SUserIcon> icon;
}
