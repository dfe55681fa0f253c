/*
 * One recommended friend with phone, name, uid and an integer correlation.
 */
package com.lenovo.imsdk.httpclient.message.bean.in;

public class SRecommentFriend {
    public String phone;
    public String name;
    public long uid;
    public int correlation;
}
