/*
 * Turns an annotated request bean into an HTTP form request and hands back a parsed reply. The
 * constructor reads the bean's RequestConfig annotation for the URL and reply class, rewrites the
 * URL through changeUrl, and scans public fields: a TokenField becomes a "token" header, and
 * BodyField values become form parameters or file parts. execute() runs the call inside a Runnable
 * passed to ThreadUtil.run. It uses the upload client when any file was collected and the post
 * client otherwise, then parses the JSON with Gson. reply() stamps the request onto the reply,
 * reports ok or fail to AppMonitor and then calls onResponse; error codes are -2 for timeouts, -1
 * for other exceptions, -4 for parse failure and -204 for an empty body.
 */
package com.lenovo.imsdk.httpclient.message.request;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lenovo.immonitor.AppMonitor;
import com.lenovo.imsdk.httpclient.Config;
import com.lenovo.imsdk.httpclient.http.FormFile;
import com.lenovo.imsdk.httpclient.http.HttpClient;
import com.lenovo.imsdk.httpclient.http.HttpClientFactory;
import com.lenovo.imsdk.httpclient.http.HttpResult;
import com.lenovo.imsdk.httpclient.message.bean.in.BaseReply;
import com.lenovo.imsdk.httpclient.message.bean.send.BaseReq;
import com.lenovo.imsdk.httpclient.message.bean.send.BodyField;
import com.lenovo.imsdk.httpclient.message.bean.send.RequestConfig;
import com.lenovo.imsdk.httpclient.message.bean.send.TokenField;
import com.lenovo.imsdk.util.LogUtil;
import com.lenovo.imsdk.util.ThreadUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;

/**
 * HTTP请求的基类 <br>
 * 继承此类并重写相应属性及方法即可发起网络请求，返回解析后的{@link BaseReply}对象
 */
public abstract class BaseHttpRequest {

    /**
     * Kept so reply() can copy its msgid and attach the request to every reply.
     */
    private BaseReq mReq;
    /**
     * Read from the bean's class; it supplies the URL and both events, and reply() chooses between
     * the ok and fail events.
     */
    private RequestConfig mRequestConfig;
    private String mUrl;
    /**
     * Used both as the Gson target and for newInstance on error paths, so it needs an accessible
     * no-argument constructor.
     */
    private Class<? extends BaseReply> mReplyClass;
    /**
     * mFiles being non-empty is what makes getHttpClient choose the upload client.
     */
    private List<BasicNameValuePair> mParams;
    private List<FormFile> mFiles;
    private String mToken;
    /**
     * Stays null when there is no token field or the token is empty, and is then passed to the
     * factory as null.
     */
    private List<BasicNameValuePair> mHeaders;

    /**
     * If the class has no RequestConfig, the null annotation throws here, setup stops and the
     * exception is only logged, so every field assigned after that point stays null.
     */
    public BaseHttpRequest(BaseReq obj) {
        try {
            AppMonitor.getInstance().onHttpReqeust(obj);
            mReq = obj;
            mRequestConfig = obj.getClass().getAnnotation(RequestConfig.class);
            mUrl = mRequestConfig.url();
            // Must run after mUrl is set from the annotation, because changeUrl rewrites mUrl in
            // place.
            changeUrl();
            mReplyClass = mRequestConfig.okEvent().getReplyClass();
            mParams = new ArrayList<BasicNameValuePair>();
            mFiles = new ArrayList<FormFile>();
            Class<?> clazz = obj.getClass();
            // getFields returns only public fields, including inherited ones, so non-public
            // annotated fields are never seen.
            for (Field f : clazz.getFields()) {
                // The token test comes first, so a field that carries both annotations is treated
                // only as the token.
                if (f.isAnnotationPresent(TokenField.class)) {
                    // A token field that is not a String throws ClassCastException here, which
                    // ends the whole scan.
                    mToken = (String) f.get(obj);
                    // Each non-empty token builds a new header list, so when there are several
                    // token fields the last non-empty one wins.
                    if (!TextUtils.isEmpty(mToken)) {
                        mHeaders = new ArrayList<BasicNameValuePair>();
                        mHeaders.add(new BasicNameValuePair("token", mToken));
                    }
                } else if (f.isAnnotationPresent(BodyField.class)) {
                    f.setAccessible(true);
                    Class<?> fieldClass = f.getType();
                    String name = f.getName();
                    Object value = f.get(obj);
                    // Null values produce no parameter at all, rather than an empty one.
                    if (value != null) {
                        // File fields, including File subclasses, become multipart parts named
                        // after the field; everything else is turned into a string, for example an
                        // Integer 5 becomes "5".
                        if (File.class.isAssignableFrom(fieldClass)) {
                            FormFile file = new FormFile(name, ((File) value).getAbsolutePath());
                            mFiles.add(file);
                        } else {
                            BasicNameValuePair param = new BasicNameValuePair(name, String.valueOf(value));
                            mParams.add(param);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.error(this.getClass(), "init", e);
        }
    }

    @SuppressWarnings("unchecked")
    public void execute() {
        ThreadUtil.run(new Runnable() {

            @Override
            public void run() {
                HttpResult result = null;
                try {
                    // Timeouts map to -2 and any other exception to -1, and each returns without
                    // parsing.
                    result = getHttpClient().excute();
                } catch (SocketTimeoutException e) {
                    replyError(-2, e, null);
                    return;
                } catch (ConnectTimeoutException e) {
                    replyError(-2, e, null);
                    return;
                } catch (Exception e) {
                    replyError(-1, e, null);
                    return;
                }
                // A null result or an empty body skips parsing and goes straight to -204.
                if (result != null && !TextUtils.isEmpty(result.response)) {
                    BaseReply reply = null;
                    String response = result.response.trim();
                    try {
                        reply = getGson().fromJson(response, mReplyClass);
                    } catch (Exception e) {
                        LogUtil.error(getClass(), "execute", e);
                        try {
                            // After a parse exception, a fresh reply is created and marked with -4
                            // instead of dropping the response.
                            reply = mReplyClass.newInstance();
                        } catch (Exception e2) {

                            LogUtil.error(getClass(), "execute", e2);
                        }
                        // 解析失败
                        reply.result = -4;
                    }
                    if (reply == null) {
                        replyError(TextUtils.isEmpty(response) ? -204 : -4, null, response);
                        return;
                    }
                    // Returning true suppresses reply(), so neither the AppMonitor response event
                    // nor onResponse happens.
                    if (!onInterceptResponse(response, reply)) {
                        reply(reply, null, response);
                    }
                } else {
                    replyError(-204, null, "");
                }
            }
        });
    }

    @SuppressWarnings("rawtypes")
    private HttpClient getHttpClient() {
        if (mFiles != null && mFiles.size() > 0) {
            return getUploadHttpClient();
        } else {
            return getPostHttpClient();
        }
    }

    private HttpClient getUploadHttpClient() {
        return HttpClientFactory.createUploadHttpClient(mUrl, mParams, mFiles, mHeaders, null);
    }

    private HttpClient getPostHttpClient() {
        return HttpClientFactory.createPostHttpClient(mUrl, mParams, mHeaders, null);
    }

    private Gson getGson() {
        // A new Gson is built on each call, with dates read as year-month-day hour:minute:second.
        return new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    }

    /**
     * <b>在子线程中回调此方法</b><br/>
     * 截获从服务端返回的响应包，返回true时将不再回调{@link #onResponse(BaseHttpRequest, BaseReply)}
     * 
     * @param jsonString
     * 
     */
    protected boolean onInterceptResponse(String jsonString, BaseReply reply) {
        // Default: never intercepts, so every parsed reply is delivered.
        return false;
    }

    /**
     * Builds an empty reply of mReplyClass carrying only the code; if instantiation fails, the
     * error is logged and no callback is made at all.
     */
    private void replyError(int code, Exception err, String response) {
        try {
            BaseReply reply = mReplyClass.newInstance();
            reply.result = code;
            reply(reply, err, response);
        } catch (Exception e) {
            LogUtil.error(getClass(), "replyError", e);
        }
    }

    /**
     * Result 0 selects okEvent and any other value selects failEvent; for example, a timeout's -2
     * reports failEvent.
     */
    private void reply(BaseReply reply, Exception e, String response) {
        reply.msgId = mReq.msgid;
        reply.req = mReq;
        AppMonitor.getInstance().onHttpResponse(
                reply,
                e,
                response,
                reply.result == 0 ? mRequestConfig.okEvent() : mRequestConfig.failEvent());

        // Runs after the monitor call and on the same thread as execute's Runnable.
        onResponse(this, reply);
    }

    /**
     * <b>在子线程中回调此方法</b>
     * 
     * @param request
     * @param reply
     */
    protected abstract void onResponse(BaseHttpRequest request, BaseReply reply);

    /**
     * A configured Config.serverUrl takes precedence and is delegated to Config.repoint.
     * Otherwise, when the server is not the formal one, only the first matching known production
     * prefix is swapped for its test counterpart.
     */
    private void changeUrl() {
        if (!TextUtils.isEmpty(Config.serverUrl)) {
            mUrl = Config.repoint(mUrl);
            return;
        }
        if (!Config.isFormalServer && mUrl != null) {
            if (mUrl.contains("https://login.prod.example/login")) {
                mUrl = mUrl.replace("https://login.prod.example/login", "http://login.test.example/login");
            } else if (mUrl.contains("https://friend.prod.example/friend")) {
                mUrl = mUrl.replace("https://friend.prod.example/friend", "http://friend.test.example/friend");
            } else if (mUrl.contains("https://friend.prod.example/webim")) {
                mUrl = mUrl.replace("https://friend.prod.example/webim", "http://friend.test.example/webim");
            }
        }
    }
}
