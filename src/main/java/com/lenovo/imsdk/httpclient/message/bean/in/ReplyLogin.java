/*
 * Login reply whose SToken payload holds the token, user profile and server string.
 */
package com.lenovo.imsdk.httpclient.message.bean.in;

/**
 * 接受数据包，登录
 */
public class ReplyLogin extends BaseReply {
    public SToken data;
}
