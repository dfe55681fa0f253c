/*
 * Reply to a user icon change, returning a list of icon entries.
 */
package com.lenovo.imsdk.httpclient.message.bean.in;

import java.util.ArrayList;

/**
 * 修改用户头像
 */
public class ReplyUploadUserIcon extends BaseReply {
    public ArrayList<SUserIcon> data;
}
