package com.lenovo.imsdk.httpclient.message.bean.in;

/**
 * Id of a group just created.
 */
public class SGid {
    /**
     * Zero until filled from the server's reply.
     */
    public long gid;
}
