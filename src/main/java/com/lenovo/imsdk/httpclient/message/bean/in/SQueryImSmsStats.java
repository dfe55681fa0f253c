/*
 * Payload wrapper whose only field holds the send statistics.
 */
package com.lenovo.imsdk.httpclient.message.bean.in;

public class SQueryImSmsStats {

    public SSendStats sendStats;

}
