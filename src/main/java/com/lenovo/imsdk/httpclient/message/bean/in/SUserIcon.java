/*
 * One icon variant, giving its location, width and height as strings.
 */
package com.lenovo.imsdk.httpclient.message.bean.in;

public class SUserIcon {
    public String location;
    public String width;
    public String height;
}
