package com.lenovo.imsdk.httpclient.message.bean.in;

/**
 * The SP number that the registration SMS goes to.
 */
public class SSp {
    /**
     * Null until filled from the server's reply.
     */
    public String sp;
}
