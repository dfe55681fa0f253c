/*
 * User profile carried in the login token: id, phone, name, signature, a list of icon variants and
 * a list of settings.
 */
package com.lenovo.imsdk.httpclient.message.bean.in;

import java.util.ArrayList;

public class SUser {
    public String id;
    public String phone;
    public String name;
    public String signature;
    public ArrayList<SUserIcon> icon;
    public ArrayList<SSetting> settings;
}
