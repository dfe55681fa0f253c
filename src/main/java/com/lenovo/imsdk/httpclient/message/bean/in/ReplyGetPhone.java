/*
 * Reply whose payload pairs a phone number with a pass string.
 */
package com.lenovo.imsdk.httpclient.message.bean.in;

public class ReplyGetPhone extends BaseReply {
    public SPhoneAndPass data;
}
