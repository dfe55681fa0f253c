/*
 * Reply whose payload lists recommended friends, each with phone, name, uid and a correlation
 * value.
 */
package com.lenovo.imsdk.httpclient.message.bean.in;

import java.util.ArrayList;

/**
 * 接受数据包，搜索好友消息
 */
public class ReplyRecommentFriend extends BaseReply {
    public ArrayList<SRecommentFriend> data;
}
