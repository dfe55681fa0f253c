/*
 * Shared plumbing for the HttpClient implementations in this package. It builds either an Apache
 * DefaultHttpClient or a HttpURLConnection for one request, applies proxy, timeouts and custom
 * headers to it, turns an Apache response into an HttpResult and releases the transport
 * afterwards. A subclass's excute gets a transport here, sends the request, converts the response
 * with getHttpResult and calls a shutdown overload in a finally block. No state is kept here, and
 * each call builds a fresh transport.
 */
package com.lenovo.imsdk.httpclient.http;

import android.net.Proxy;

import com.lenovo.imsdk.util.LogUtil;
import com.lenovo.imsdk.util.NetworkUtil;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

abstract class AbsHttpClient implements HttpClient {

    public AbsHttpClient() {
    }

    /**
     * Closes the connection manager created in getApacheHttpClient, after which that client cannot
     * send more requests; a null client is ignored.
     */
    protected void shutdown(DefaultHttpClient httpClient){
        if(httpClient != null){
            httpClient.getConnectionManager().shutdown();
        }
    }

    protected void shutdown(HttpURLConnection conn){
        if(conn != null){
            conn.disconnect();
        }
    }

    /**
     * Each header value is URL-encoded with HttpUtil.encode before it is added, so a value with a
     * space is sent with '+'. A null or empty list adds nothing.
     */
    protected void setHeaders(HttpRequest httpRequest, List<BasicNameValuePair> headers) {
        // 添加自定义头信息
        if (headers != null && headers.size() > 0) {
            for (BasicNameValuePair b : headers) {
                httpRequest.addHeader(b.getName(), HttpUtil.encode(b.getValue()));
            }
        }
    }

    protected void setHeaders(HttpURLConnection URLConnection, List<BasicNameValuePair> headers) {
        // 添加自定义头信息
        if (headers != null && headers.size() > 0) {
            for (BasicNameValuePair b : headers) {
                URLConnection.setRequestProperty(b.getName(), HttpUtil.encode(b.getValue()));
            }
        }
    }

    /**
     * Builds a new client with its own thread-safe connection manager for plain http on 80 and
     * https on 443, using HTTP/1.1 and a UTF-8 content charset. A null config falls back to the
     * 10-second defaults. A timeout of zero or less is not set, which leaves the library default
     * in place.
     */
    protected DefaultHttpClient getApacheHttpClient(String url, HttpConfig config){
        if(config == null){
            config = HttpConfig.getDefault();
        }

        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");

        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", sf, 443));
        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
        DefaultHttpClient httpClient = new DefaultHttpClient(ccm, params);

        // 获取系统代理信息
        String proxyUrl = Proxy.getDefaultHost();
        // When the system proxy host is set, it becomes the default route, so every request of
        // this client goes through it.
        if (proxyUrl != null && proxyUrl.length() > 0) {
            final HttpHost proxy = new HttpHost(proxyUrl, Proxy.getDefaultPort());
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }

        //超时时间设置
        if(config.connectTimeout > 0) {//Set the timeout in milliseconds until a connection is established.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), config.connectTimeout);
        }
        if(config.socketTimeout > 0){//Sets the default socket timeout (SO_TIMEOUT) in milliseconds
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), config.socketTimeout);
        }

        return httpClient;
    }

    /**
     * Opens the connection through the proxy that NetworkUtil reports, or directly when there is
     * none. On any failure, such as a malformed URL, it logs and returns null instead of throwing,
     * so callers must check for null.
     */
    protected HttpURLConnection getHttpURLConnection(String url, HttpConfig config){
        HttpURLConnection conn = null;
        if(config == null){
            config = HttpConfig.getDefault();
        }

        try {
            URL mURL = new URL(url);

            String proxyUrl = NetworkUtil.getNetworkProxyUrl();
            if (proxyUrl != null && proxyUrl.length() > 0) {
                SocketAddress sa = new InetSocketAddress(proxyUrl, NetworkUtil.getNetworkProxyPort());
                java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, sa);
                conn = (HttpURLConnection)mURL.openConnection(proxy);
            }

            if(conn == null){
                conn = (HttpURLConnection)mURL.openConnection();
            }
            if (conn == null) {
                return null;
            }

            //超时时间设置
            if(config.connectTimeout > 0){
                conn.setConnectTimeout(config.connectTimeout);
            }
            if(config.socketTimeout > 0){
                conn.setReadTimeout(config.socketTimeout); // Sets the read timeout to a specified timeout, in milliseconds.
            }
        } catch (Exception e) {
            LogUtil.error(this.getClass(), "getHttpURLConnection", e);
            return null;
        }

        return conn;
    }

    /**
     * Reads the whole entity into memory. In text mode the body becomes response. In stream mode
     * the bytes become stream only for a 200 or 206, and any other status keeps the body as text
     * so it can be logged. Returns null only when response is null, and a missing status line
     * leaves status at 0.
     */
    protected HttpResult getHttpResult(HttpResponse response, boolean isStream) throws Exception {
        if(response == null){
            return null;
        }

        HttpResult result = new HttpResult();

        if(response.getStatusLine() != null){
            result.status = response.getStatusLine().getStatusCode();
        }

        if(response.getEntity() != null){
            if (!isStream) {
                result.response = EntityUtils.toString(response.getEntity());
            } else {//获取流
                if (result.status == HttpStatus.SC_OK || result.status == HttpStatus.SC_PARTIAL_CONTENT) {
                    result.stream = EntityUtils.toByteArray(response.getEntity());
                } else {
                    result.response = EntityUtils.toString(response.getEntity());
                }
            }
        }

        return result;
    }

    protected void logHttpResult(String tag, HttpResult result){
        if(result == null){
            LogUtil.log(this.getClass(), tag + ":null");
        }else{
            LogUtil.log(this.getClass(), tag + ":" + result.toString());
        }
    }
}
