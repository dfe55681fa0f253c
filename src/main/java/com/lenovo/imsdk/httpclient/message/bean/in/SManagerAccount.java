/*
 * One manager account entry with name, phone and an integer id.
 */
package com.lenovo.imsdk.httpclient.message.bean.in;

public class SManagerAccount {
    public String name;
    public String phone;
    public int    id;
}
