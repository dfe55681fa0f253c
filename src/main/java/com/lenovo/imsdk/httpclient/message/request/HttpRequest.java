/*
 * Generic base for requests whose subclass supplies the URL, a reply instance and the operation
 * kind. Constructors collect parameters, files and a token, either directly or by reflection over
 * public fields. execute() reads getUrl, adds a token header and runs on ThreadUtil.run, with
 * getOpt choosing the client. Downloads hand their bytes to onDownloaded; other kinds parse
 * through the parse hook or Gson, call onInterceptResponse and then onResponse. Error codes are -2
 * for timeouts, -1 for other failures or an empty body, and -4 for parse failure.
 */
package com.lenovo.imsdk.httpclient.message.request;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lenovo.imsdk.httpclient.http.FormFile;
import com.lenovo.imsdk.httpclient.http.HttpClient;
import com.lenovo.imsdk.httpclient.http.HttpClientFactory;
import com.lenovo.imsdk.httpclient.http.HttpResult;
import com.lenovo.imsdk.httpclient.message.bean.in.BaseReply;
import com.lenovo.imsdk.httpclient.message.bean.send.BaseReq;
import com.lenovo.imsdk.httpclient.message.bean.send.BodyField;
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
 * 
 * @param <T>
 */
@SuppressWarnings("unused")
public abstract class HttpRequest<T extends BaseReply> {

    /**
     * getOpt returns one of these constants, and getHttpClient maps it to a factory method.
     */
    public static final int OPT_POST = 0;
    public static final int OPT_GET = 1;
    public static final int OPT_UPLOAD = 2;
    public static final int OPT_DOWNLOAD = 3;

    private String mUrl;
    private String mToken;
    /**
     * mHeaders is built in execute, not in the constructors.
     */
    private List<BasicNameValuePair> mParams, mHeaders;
    private List<FormFile> mFiles;

    /**
     * Leaves params, files and token null, and the null lists are passed to the factory as they
     * are.
     */
    public HttpRequest() {
    }

    /**
     * 作为Get请求
     * 
     * @param token
     */
    public HttpRequest(String token) {
        mToken = token;
    }

    /**
     * 作为Post请求
     * 
     * @param params
     * @param token
     */
    public HttpRequest(List<BasicNameValuePair> params, String token) {
        mParams = params;
        mToken = token;
    }

    /**
     * 作为上传请求
     * 
     * @param params
     * @param files
     * @param token
     */
    public HttpRequest(List<BasicNameValuePair> params, List<FormFile> files, String token) {
        mParams = params;
        mFiles = files;
        mToken = token;
    }

    /**
     * Unlike the BaseReq constructor, every public non-null field is sent, with no annotation
     * filter; the token comes from the argument.
     */
    public HttpRequest(Object obj, String token) {
        mToken = token;
        try {
            mParams = new ArrayList<BasicNameValuePair>();
            mFiles = new ArrayList<FormFile>();
            Class<?> clazz = obj.getClass();
            for (Field f : clazz.getFields()) {
                f.setAccessible(true);
                Class<?> fieldClass = f.getType();
                String name = f.getName();
                Object value = f.get(obj);
                if (value != null) {
                    if (File.class.isAssignableFrom(fieldClass)) {
                        FormFile file = new FormFile(name, ((File) value).getAbsolutePath());
                        mFiles.add(file);
                    } else {
                        BasicNameValuePair param = new BasicNameValuePair(name, String.valueOf(value));
                        mParams.add(param);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.error(this.getClass(), "init", e);
        }
    }

    /**
     * The same scan as BaseHttpRequest's, but the header is built later in execute and the URL
     * comes from getUrl rather than an annotation.
     */
    public HttpRequest(BaseReq obj) {
        try {
            mParams = new ArrayList<BasicNameValuePair>();
            mFiles = new ArrayList<FormFile>();
            Class<?> clazz = obj.getClass();
            for (Field f : clazz.getFields()) {
                if (f.isAnnotationPresent(TokenField.class)) {
                    mToken = (String) f.get(obj);
                } else if (f.isAnnotationPresent(BodyField.class)) {
                    f.setAccessible(true);
                    Class<?> fieldClass = f.getType();
                    String name = f.getName();
                    Object value = f.get(obj);
                    if (value != null) {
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
        // getUrl is read again on every execute call, so a subclass may return a different URL
        // each time.
        mUrl = getUrl();
        // The header list is rebuilt here, so a token set by any constructor takes effect.
        if (!TextUtils.isEmpty(mToken)) {
            mHeaders = new ArrayList<BasicNameValuePair>();
            mHeaders.add(new BasicNameValuePair("token", mToken));
        }
        ThreadUtil.run(new Runnable() {

            @Override
            public void run() {
                HttpResult result = null;
                try {
                    // In download mode exceptions do not return, so result stays null and
                    // onDownloaded receives null.
                    result = getHttpClient().excute();
                } catch (SocketTimeoutException e) {
                    if (getOpt() != OPT_DOWNLOAD) {
                        replyError(-2);
                        return;
                    }
                } catch (ConnectTimeoutException e) {
                    if (getOpt() != OPT_DOWNLOAD) {
                        replyError(-2);
                        return;
                    }
                } catch (Exception e) {
                    if (getOpt() != OPT_DOWNLOAD) {
                        replyError(-1);
                        return;
                    }
                }
                if (getOpt() == OPT_DOWNLOAD) {
                    onDownloaded(result == null ? null : result.stream);
                } else {
                    if (result != null && !TextUtils.isEmpty(result.response)) {
                        // This instance is both the parse() target and the source of the runtime
                        // class for Gson, so it must be non-null outside download mode.
                        T reply = newReplyPacketInstance();
                        String response = result.response.trim();
                        // When parse returns true, the reply keeps whatever parse filled in and
                        // Gson is skipped.
                        if (!parse(response, reply)) {
                            try {
                                // If Gson throws, or yields null for a body of "null", the reply
                                // ends up null and falls through to -4.
                                reply = (T) getGson().fromJson(response, reply.getClass());
                            } catch (Exception e) {
                                reply = null;
                            }
                        }
                        if (reply == null) {
                            // 解析失败
                            reply = newReplyPacketInstance();
                            reply.result = -4;
                        }
                        // The return value cannot suppress delivery; the interceptor sees the same
                        // reply object before onResponse and may change it.
                        onInterceptResponse(response, reply);
                        reply(reply);
                    } else {
                        // Here a null result or an empty body gives -1, not BaseHttpRequest's
                        // -204.
                        replyError(-1);
                    }
                }
            }
        });
    }

    /**
     * No-op by default; download subclasses override it, and it runs on the ThreadUtil worker, not
     * the UI thread.
     */
    protected void onDownloaded(byte[] data) {
    }

    /**
     * <b>在子线程中回调此方法</b><br/>
     * 重写此方法可自行解析从服务端返回的响应包，返回true后将不再进行JSON到{@link BaseReply}对象的解析
     * 
     * @param jsonString
     * @param reply
     * @return 返回true将跳过JSON解析
     */
    protected boolean parse(String jsonString, T reply) {
        return false;
    }

    /**
     * <b>在子线程中回调此方法</b><br/>
     * 重写此方法可截获从服务端返回的响应包
     * 
     * @param jsonString
     * @param reply
     * 
     */
    protected void onInterceptResponse(String jsonString, T reply) {
    }

    /**
     * <b>在子线程中回调此方法</b>
     * 
     * @param request
     * @param reply
     */
    protected abstract void onResponse(HttpRequest<T> request, T reply);

    /**
     * OPT_POST、OPT_GET、OPT_UPLOAD、OPT_DOWNLOAD之一，默认为OPT_POST
     * 
     * @return
     */
    protected int getOpt() {
        return OPT_POST;
    }

    protected abstract T newReplyPacketInstance();

    protected abstract String getUrl();

    /**
     * Builds a new main-looper Handler on each call to post the runnable.
     */
    protected void runOnUi(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    @SuppressWarnings("rawtypes")
    private HttpClient getHttpClient() {
        // POST and any unrecognized value both fall through to the post client.
        return getOpt() == OPT_GET ? getGetHttpClient() : getOpt() == OPT_UPLOAD ? getUploadHttpClient() : getOpt() == OPT_DOWNLOAD ? getDownloadHttpClient()
                : getPostHttpClient();
    }

    private HttpClient getPostHttpClient() {
        return HttpClientFactory.createPostHttpClient(mUrl, mParams, mHeaders, null);
    }

    private HttpClient getGetHttpClient() {
        return HttpClientFactory.createGetHttpClient(mUrl, mParams, mHeaders, null);
    }

    private HttpClient getUploadHttpClient() {
        return HttpClientFactory.createUploadHttpClient(mUrl, mParams, mFiles, mHeaders, null);
    }

    private HttpClient getDownloadHttpClient() {
        return HttpClientFactory.createDownloadHttpClient(mUrl, mParams, mHeaders, null);
    }

    private Gson getGson() {
        // A new Gson is built for each parse, with dates read as year-month-day
        // hour:minute:second.
        return new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    }

    /**
     * Pairs with empty or null values are dropped, for example [("a","1"),("b","")] gives
     * [("a","1")]. A null or empty array returns null, while an array whose values are all empty
     * returns an empty list.
     */
    protected static List<BasicNameValuePair> generateParams(BasicNameValuePair[] params) {
        if (params == null || params.length == 0) {
            return null;
        } else {
            List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
            for (BasicNameValuePair param : params) {
                if (!TextUtils.isEmpty(param.getValue())) {
                    list.add(param);
                }
            }
            return list;
        }

    }

    /**
     * A null value returns null rather than an empty list; otherwise the result is one pair, for
     * example ("id", 7) gives [("id","7")].
     */
    protected static List<BasicNameValuePair> generateParams(String key, Object value) {
        if (value == null) {
            return null;
        }
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        list.add(new BasicNameValuePair(key, String.valueOf(value)));
        return list;
    }

    /**
     * Builds a fresh reply carrying only the code; the subclass's newReplyPacketInstance must not
     * return null here.
     */
    private void replyError(int code) {
        T reply = newReplyPacketInstance();
        reply.result = code;
        reply(reply);
    }

    /**
     * Delivers on the calling thread, which is the ThreadUtil worker for every path in execute.
     */
    private void reply(final T reply) {
        onResponse(this, reply);
    }
}
