/*
 * Downloads a resource with a single Apache GET and returns its body as bytes in an HttpResult.
 * Parameters are appended as a query string, and custom headers are added after a form content
 * type. The client's connection manager is shut down in finally whether the request succeeds or
 * fails.
 */
package com.lenovo.imsdk.httpclient.http;

import com.lenovo.imsdk.util.LogUtil;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

class DownloadHttpClient extends AbsHttpClient {

    private String url;
    private List<BasicNameValuePair> params;
    private List<BasicNameValuePair> headers;
    private HttpConfig httpConfig;

    private DefaultHttpClient httpClient;

    DownloadHttpClient(String url, List<BasicNameValuePair> params, List<BasicNameValuePair> headers, HttpConfig httpConfig) {
        this.url = url;
        this.params = params;
        this.headers = headers;
        this.httpConfig = httpConfig;
    }

    @Override
    public HttpResult excute() throws Exception {
        httpClient = getApacheHttpClient(url, httpConfig);

        try {
            url  = HttpUtil.encodeUrl(url, params);
            LogUtil.log(this.getClass(), "download req:" + url);

            //get请求
            HttpGet httpGet = new HttpGet(url);
            // 设置request header
            httpGet.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            // 添加自定义头信息
            setHeaders(httpGet, headers);

            // Stream mode: a 200 or 206 body lands in result.stream, and any other status keeps
            // the body as text in result.response.
            HttpResponse response = httpClient.execute(httpGet);
            HttpResult result = getHttpResult(response, true);

            LogUtil.log("download rsp:" + result.toString());
            return result;
        } catch (Exception e) {
            LogUtil.error(this.getClass(), "download", e);
            // The failure is logged and rethrown wrapped, so callers see an Exception whose cause
            // is the original.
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
