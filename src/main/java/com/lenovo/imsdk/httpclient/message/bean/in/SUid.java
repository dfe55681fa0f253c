package com.lenovo.imsdk.httpclient.message.bean.in;

/**
 * A group member given by user id.
 */
public class SUid {
    /**
     * Zero until filled from the server's reply.
     */
    public long uid;
}
