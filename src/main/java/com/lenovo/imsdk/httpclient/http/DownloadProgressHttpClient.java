/*
 * Streams a GET response straight into a file through HttpURLConnection. It reports percentage
 * progress to an optional listener and can resume from a byte offset. The outer class only
 * delegates: the inner ConnectionHttpClient reads the outer url, params, headers, range, save path
 * and listener, does the work, and disconnects in finally. A 200 or 206 reply yields
 * HttpResult(200), while any other status yields null without an exception.
 */
package com.lenovo.imsdk.httpclient.http;

import com.lenovo.imsdk.util.LogUtil;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.apache.http.message.BasicNameValuePair;

class DownloadProgressHttpClient extends AbsHttpClient {

    private String url;
    private List<BasicNameValuePair> params;
    private String saveFilePath;
    private List<BasicNameValuePair> headers;
    private DownloadProgessListener listener;
    private HttpConfig httpConfig;
    private HttpClient httpClient;
    private long range;

    DownloadProgressHttpClient(String url, List<BasicNameValuePair> params, String saveFilePath,
                               List<BasicNameValuePair> headers, DownloadProgessListener listener, HttpConfig httpConfig, long range) {
        this.url = url;
        this.params = params;
        this.headers = headers;
        this.saveFilePath = saveFilePath;
        this.listener = listener;
        this.httpConfig = httpConfig;
        this.range = range;
        httpClient = new ConnectionHttpClient();
    }

    @Override
    public HttpResult excute() throws Exception {
        return httpClient.excute();
    }

    @Override
    public void shutdown() {
        httpClient.shutdown();
    }

    private class ConnectionHttpClient extends AbsHttpClient {
        private HttpURLConnection connection;

        @Override
        public HttpResult excute() throws Exception {
            HttpResult result = null;

            try {
                url = HttpUtil.encodeUrl(url, params);
                LogUtil.log(this.getClass(), "download req:" + url);

                connection = getHttpURLConnection(url, httpConfig);
                if (connection == null) {
                    return null;
                }

                // 设置request类型:GET or POST
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                //断点续传
                if (range > 0) {
                    // Asks the server for the bytes from range to the end; a range of 0 sends no
                    // header and downloads the whole file.
                    connection.addRequestProperty("RANGE", "bytes=" + range + "-");
                }
                // 添加自定义头信息
                setHeaders(connection, headers);
                connection.connect(); // 发起连接

                int status = connection.getResponseCode();

                if (status == HttpStatus.SC_OK || status == HttpStatus.SC_PARTIAL_CONTENT) {
                    //进度
                    int preProgress = -1;
                    // Counting starts at range only when the server answered 206. A 200 reply
                    // means the whole file is sent again, so counting restarts at 0. Example:
                    // range 500 and a content length of 1500 give a fileSize of 2000.
                    int downFileSize = status == HttpStatus.SC_PARTIAL_CONTENT ? (int) range : 0;
                    int fileSize = downFileSize + connection.getContentLength();

                    // Every response header is written to the log before the body is read.
                    Map<String, List<String>> map = connection.getHeaderFields();
                    Iterator<String> it = map.keySet().iterator();
                    while (it.hasNext()) {
                        String key = it.next();
                        List<String> list = map.get(key);
                        LogUtil.log(key + ":" + list.toString());
                    }

                    //接收数据
                    InputStream is = connection.getInputStream();
                    //范围下载时以追加方式写入，才能接着之前的数据下载
                    FileOutputStream fos = new FileOutputStream(saveFilePath, status == HttpStatus.SC_PARTIAL_CONTENT && range != 0);
                    byte[] buffer = new byte[1024];
                    int len;
                    // Each chunk is written before its progress is reported. Continuing the
                    // example, after the first 1024-byte chunk downFileSize is 1524 and progress
                    // is 76. The listener is called only when the percentage changes, and with 100
                    // once exactly fileSize bytes have arrived.
                    while ((len = is.read(buffer)) != -1) {
                        downFileSize += len;
                        int progress = (int) ((double) downFileSize * 100 / (double) fileSize);
                        fos.write(buffer, 0, len);
                        if (downFileSize == fileSize) {
                            //通过回调的方式回调进度
                            if(listener != null) {
                                listener.onDownloadProgess(100);
                            }
                        } else if (preProgress != progress) {
                            preProgress = progress;
                            //通过回调的方式回调进度
                            if(listener != null) {
                                listener.onDownloadProgess(preProgress);
                            }
                        }
                    }
                    fos.flush();
                    fos.close();
                    is.close();

                    // A 206 response is reported as 200 as well, so callers only learn that the
                    // file was written.
                    result = new HttpResult(200);
                    LogUtil.log("download rsp:" + result.toString());
                }
            } catch (Exception e) {
                LogUtil.error(this.getClass(), "download", e);
                // Any failure is logged and rethrown wrapped in a new Exception.
                throw new Exception(e);
            } finally {
                shutdown();
            }

            return result;
        }

        @Override
        public void shutdown(){
            super.shutdown(connection);
            connection = null;
        }
    }

}
