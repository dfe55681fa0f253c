/*
 * Reply to a switch-setting request, returning the settings with their value and last-change
 * strings.
 */
package com.lenovo.imsdk.httpclient.message.bean.in;

import java.util.ArrayList;

/**
 * 接受数据包，设定开关
 */
public class ReplySwitchSetting extends BaseReply {
    public ArrayList<SSetting> data;
}
