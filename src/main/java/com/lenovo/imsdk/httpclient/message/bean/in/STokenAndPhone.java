/*
 * Quick-registration payload of token, phone, server and code, all kept as strings.
 */
package com.lenovo.imsdk.httpclient.message.bean.in;

public class STokenAndPhone {

    public String token;
    public String phone;
    public String server;
    public String code;
}
