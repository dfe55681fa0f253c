/*
 * Payload holding a phone number and a pass string, used by ReplyGetPhone.
 */
package com.lenovo.imsdk.httpclient.message.bean.in;

public class SPhoneAndPass {

    public String phone;
    public String pass;
}
