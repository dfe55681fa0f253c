/*
 * Payload of ReplyQueryManagerAccounts, made of a time string and the list of manager accounts.
 */
package com.lenovo.imsdk.httpclient.message.bean.in;

import java.util.ArrayList;

public class SQueryManagerAccounts {
    public String time;
    public ArrayList<SManagerAccount> managers;
}
