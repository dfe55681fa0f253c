/*
 * Sends one HTTP POST with an optional UTF-8 form body and returns the parsed result. excute
 * builds an Apache client from the url and config, adds headers and params when those lists are
 * non-empty, logs the request, runs it and shuts the client down in finally. Each call creates its
 * own client and discards it.
 */
package com.lenovo.imsdk.httpclient.http;

import com.lenovo.imsdk.util.LogUtil;

import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * post请求
 *
 */
class PostHttpClient extends AbsHttpClient {

    /**
     * Set at the start of each excute and reset to null by shutdown, so it is null between calls.
     */
    private DefaultHttpClient httpClient;

    private String url;
    private List<BasicNameValuePair> params;
    private List<BasicNameValuePair> headers;

    private HttpConfig httpConfig;

    PostHttpClient(String url, List<BasicNameValuePair> params, List<BasicNameValuePair> headers, HttpConfig httpConfig) {
        this.url = url;
        this.params = params;
        this.headers = headers;
        this.httpConfig = httpConfig;
    }

    @Override
    public HttpResult excute() throws Exception {
        httpClient = getApacheHttpClient(url, httpConfig);
        HttpResult result;
        try {
            // A random id tags both the request log and the response log so the two entries can be
            // matched.
            String requestId = UUID.randomUUID().toString();
            StringBuilder sb = new StringBuilder();
            sb.append("    POST REQ:" + requestId + "\n");
            sb.append("    URL:" + url + "\n");

            // post请求
            HttpPost httpPost = new HttpPost(url);

            // 头部
            if (headers != null && headers.size() > 0) {
                sb.append("    HEADER:" + headers + "\n");
                setHeaders(httpPost, headers);
            }

            // 参数
            if (params != null && params.size() > 0) {
                sb.append("    BODY:" + params);
                UrlEncodedFormEntity uefEntity = new UrlEncodedFormEntity(params, "UTF-8");
                httpPost.setEntity(uefEntity);
            }

            LogUtil.log(getClass(), sb.toString());
            HttpResponse httpResponse = httpClient.execute(httpPost);
            result = getHttpResult(httpResponse, false);
            logHttpResult("post rsp(" + requestId + ")", result);
        } catch (Exception e) {
            LogUtil.error(getClass(), "post", e);
            // Every failure is logged and rethrown wrapped, so callers get a plain Exception whose
            // cause is the original.
            throw new Exception(e);
        } finally {
            shutdown();
        }
        return result;
    }

    @Override
    public void shutdown() {
        shutdown(httpClient);
        httpClient = null;
    }
}
