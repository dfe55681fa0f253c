/*
 * Wrapper whose groups list is the payload of ReplyQueryGroups.
 */
package com.lenovo.imsdk.httpclient.message.bean.in;

import java.util.ArrayList;

/**
 * 查询群网络数据
 */
public class SGroups {
    public ArrayList<SGroup> groups;
}
