/*
 * Reply whose payload holds a phone number together with a code string.
 */
package com.lenovo.imsdk.httpclient.message.bean.in;

public class ReplyQueryCode extends BaseReply {
    public SCodeAndrPhone data;
}
