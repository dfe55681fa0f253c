/*
 * Payload pairing a phone number with a code string, used by ReplyQueryCode.
 */
package com.lenovo.imsdk.httpclient.message.bean.in;

public class SCodeAndrPhone  {

    public String phone;
    public String code;
}
