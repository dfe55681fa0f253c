/*
 * One setting entry with its name, last-change and value, all kept as strings.
 */
package com.lenovo.imsdk.httpclient.message.bean.in;

public class SSetting {
    public String setting;
    public String lastChange;
    public String value;
}
