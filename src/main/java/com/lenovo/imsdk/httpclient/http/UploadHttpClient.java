/*
 * Sends one multipart POST upload. excute builds a new Apache client for the url and config, then
 * adds the headers, one UTF-8 text part per param and one binary part per file that has a stream.
 * It logs the request under a random id, runs it and turns the response into an HttpResult.
 * Whatever the outcome, the file streams are then closed and the client is shut down, so a second
 * excute would find those streams already closed.
 */
package com.lenovo.imsdk.httpclient.http;

import com.lenovo.imsdk.util.LogUtil;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.UUID;

/**
 * 上传请求: multipart POST, one text part per param and one file part per FormFile, named after
 * their keys
 */
class UploadHttpClient extends AbsHttpClient {

    /**
     * Created again at the start of each excute and set back to null by shutdown.
     */
    private DefaultHttpClient httpClient;

    private String url;
    private List<BasicNameValuePair> params;
    private List<FormFile> files;
    private List<BasicNameValuePair> headers;

    private HttpConfig httpConfig;

    UploadHttpClient(String url, List<BasicNameValuePair> params, List<FormFile> files, List<BasicNameValuePair> headers, HttpConfig httpConfig) {
        this.url = url;
        this.params = params;
        this.files = files;
        this.headers = headers;
        this.httpConfig = httpConfig;
    }

    @Override
    public HttpResult excute() throws Exception {
        httpClient = getApacheHttpClient(url, httpConfig);
        HttpResult result;
        try {
            // A random id that links the request log line to its response log line.
            String requestId = UUID.randomUUID().toString();
            StringBuilder sb = new StringBuilder();
            sb.append("    UPLOAD REQ:" + requestId + "\n");
            sb.append("    URL:" + url + "\n");

            HttpPost httpPost = new HttpPost(url);
            if (headers != null && headers.size() > 0) {
                sb.append("    HEADER:" + headers + "\n");
                setHeaders(httpPost, headers);
            }

            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            // BROWSER_COMPATIBLE mode with the UTF-8 charset writes part names and file names as
            // UTF-8 text.
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            builder.setCharset(Charset.forName("UTF-8"));
            ContentType text = ContentType.create("text/plain", "UTF-8");
            if (params != null) {
                sb.append("    BODY:" + params + "\n");
                for (BasicNameValuePair param : params) {
                    builder.addTextBody(param.getName(), param.getValue(), text);
                }
            }
            if (files != null) {
                sb.append("    FILES:" + files);
                for (FormFile file : files) {
                    // A file without a stream is left out of the body without error, though it
                    // still appears in the logged FILES list.
                    if (file.getData() != null) {
                        builder.addBinaryBody(file.getKey(), file.getData(), ContentType.DEFAULT_BINARY, file.getFileName());
                    }
                }
            }
            httpPost.setEntity(builder.build());

            LogUtil.log(getClass(), sb.toString());
            HttpResponse httpResponse = httpClient.execute(httpPost);
            result = getHttpResult(httpResponse, false);
            logHttpResult("upload rsp(" + requestId + ")", result);
        } catch (Exception e) {
            LogUtil.error(getClass(), "upload", e);
            // Any failure, whether building the body or running the request, is logged and
            // rethrown wrapped in a new Exception, with the original as its cause.
            throw new Exception(e);
        } finally {
            // Runs on success and on failure alike; the file streams are closed before the client
            // is shut down.
            closeFiles();
            shutdown();
        }
        return result;
    }

    /**
     * Closes every FormFile stream. A failed close is logged, and the remaining streams are still
     * closed.
     */
    private void closeFiles() {
        if (files != null) {
            for (FormFile file : files) {
                InputStream is = file.getData();
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        LogUtil.error(getClass(), "closeFiles", e);
                    }
                }
            }
        }
    }

    @Override
    public void shutdown() {
        // Passes the client to the inherited shutdown(client), then drops the reference.
        shutdown(httpClient);
        httpClient = null;
    }
}
