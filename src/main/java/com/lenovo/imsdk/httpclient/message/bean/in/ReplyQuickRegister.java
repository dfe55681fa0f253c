/*
 * Quick-registration reply whose payload carries token, phone, server and code strings.
 */
package com.lenovo.imsdk.httpclient.message.bean.in;

public class ReplyQuickRegister extends BaseReply {
    public STokenAndPhone data;
}
