/*
 * Sends one GET request with the Apache client and returns the status and the body as text.
 * Parameters become a form-encoded query string, and headers are added after a form content type.
 * The connection manager is shut down in finally.
 */
package com.lenovo.imsdk.httpclient.http;

import com.lenovo.imsdk.util.LogUtil;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

class GetHttpClient extends AbsHttpClient {

    private String url;
    private List<BasicNameValuePair> params;
    private List<BasicNameValuePair> headers;
    private HttpConfig httpConfig;

    private DefaultHttpClient httpClient;

    GetHttpClient(String url, List<BasicNameValuePair> params, List<BasicNameValuePair> headers, HttpConfig httpConfig) {
        this.url = url;
        this.params = params;
        this.headers = headers;
        this.httpConfig = httpConfig;
    }

    @Override
    public HttpResult excute() throws Exception {
        httpClient = getApacheHttpClient(url, httpConfig);

        try {
            // Uses the same encoding as HttpUtil.encodeUrl, but an encoding error here propagates
            // instead of being ignored. For example, params a=1 and b=x y give url + "?a=1&b=x+y".
            if (params != null && params.size() > 0) {
                UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                url  = url + "?" + EntityUtils.toString(formEntity);
            }
            LogUtil.log(this.getClass(), "get req:" + url);

            //get请求
            HttpGet httpGet = new HttpGet(url);
            // 设置request header
            httpGet.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            // 添加自定义头信息
            setHeaders(httpGet, headers);

            HttpResponse response = httpClient.execute(httpGet);
            // Text mode: the body of any status is read into result.response.
            HttpResult result = getHttpResult(response, false);

            LogUtil.log("get rsp:" + result.toString());
            return result;
        } catch (Exception e) {
            LogUtil.error(this.getClass(), "get", e);
            // The failure is logged, then rethrown wrapped so the original is the cause.
            throw new Exception(e);
        }finally {
            shutdown();
        }
    }

    @Override
    public void shutdown(){
        shutdown(httpClient);
        httpClient = null;
    }
}
