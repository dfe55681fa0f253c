/*
 * Form-encoding helpers shared by the request classes.
 */
package com.lenovo.imsdk.httpclient.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

    /**
     * Appends params as a query string after '?'. With no params, or if encoding fails, url comes
     * back unchanged.
     */
    public static String encodeUrl(String url, List<BasicNameValuePair> params){
        if (params != null && params.size() > 0) {
            try {
                UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                url = url + "?" + EntityUtils.toString(formEntity);
            } catch (Exception e) {}
        }
        return url;
    }

    /**
     * Form-encodes src as UTF-8, so "a b" becomes "a+b". The original is returned if the charset
     * is unsupported.
     */
    public static String encode(String src){
        String desc = src;
        try {
            desc = URLEncoder.encode(src, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {}
        return desc;
    }
}
