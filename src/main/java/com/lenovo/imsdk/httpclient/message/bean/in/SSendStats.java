/*
 * Send statistics, made of a long time value and two integer values.
 */
package com.lenovo.imsdk.httpclient.message.bean.in;

public class SSendStats {
    public long monTime;
    public int histo;
    public int mon;
    
}
