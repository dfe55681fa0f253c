/*
 * Offline system-message payload made of a time string and a list named managers that holds
 * SSystemMessage items.
 */
package com.lenovo.imsdk.httpclient.message.bean.in;

import java.util.ArrayList;

public class SQueryOfflineSystemMessages {
    public String time;
    public ArrayList<SSystemMessage> managers;
}
