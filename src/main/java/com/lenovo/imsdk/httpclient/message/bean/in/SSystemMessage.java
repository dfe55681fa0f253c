/*
 * One offline system message with its content, message id, sender phone, sender id and a long
 * timestamp.
 */
package com.lenovo.imsdk.httpclient.message.bean.in;

public class SSystemMessage {
    public String content;
    public String msgId;
    public String senderPhone;
    public long senderId;
    public long timestamp;
}
