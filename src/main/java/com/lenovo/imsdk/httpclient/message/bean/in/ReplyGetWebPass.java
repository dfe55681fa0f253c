/*
 * Reply that adds a single code string to the base result fields.
 */
package com.lenovo.imsdk.httpclient.message.bean.in;

public class ReplyGetWebPass extends BaseReply {

    public String code;

}
