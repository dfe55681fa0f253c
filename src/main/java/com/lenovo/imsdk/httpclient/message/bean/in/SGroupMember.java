/*
 * One group member, given by display name and numeric uid.
 */
package com.lenovo.imsdk.httpclient.message.bean.in;

public class SGroupMember {
    public String name;
    public long uid;
}
