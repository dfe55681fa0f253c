/*
 * Sends HTTP requests and reports each outcome at most once to an HttpRequestCallback. request
 * wraps a BaseReq in a BaseHttpRequest, and downloadRequest wraps a ReqDownloadMedia in a
 * DownloadRequest. Each pending request stays in a set until its onResponse runs, which removes it
 * and maps the outcome to the OK or FAIL event from the request class's RequestConfig annotation.
 * stopWork sets a flag and clears both sets, so new requests are refused and late responses
 * dropped until startWork is called.
 */
package com.lenovo.imsdk.httpclient.message;

import android.text.TextUtils;

import com.lenovo.imsdk.httpclient.message.bean.in.BaseReply;
import com.lenovo.imsdk.httpclient.message.bean.in.ReplyDownloadMedia;
import com.lenovo.imsdk.httpclient.message.bean.send.BaseReq;
import com.lenovo.imsdk.httpclient.message.bean.send.ReqDownloadMedia;
import com.lenovo.imsdk.httpclient.message.bean.send.RequestConfig;
import com.lenovo.imsdk.httpclient.message.request.BaseHttpRequest;
import com.lenovo.imsdk.httpclient.message.request.DownloadRequest;
import com.lenovo.imsdk.httpclient.message.request.HttpRequest;
import com.lenovo.imsdk.util.LogUtil;
import com.lenovo.imsdk.util.Md5Util;
import com.lenovo.imsdk.util.StatisticsUtil;

import java.io.File;
import java.util.HashSet;

public class HttpManager {
    private HttpRequestCallback mCallback;
    /**
     * Pending requests: onResponse acts only on a request still in its set, so clearing a set
     * cancels delivery for everything in flight.
     */
    private HashSet<BaseHttpRequest> mBaseHttpRequests = new HashSet<BaseHttpRequest>();
    private HashSet<DownloadRequest> mDownloadRequests = new HashSet<DownloadRequest>();
    /**
     * Defaults to false, so requests are accepted even before any startWork call.
     */
    private boolean isStopWork;

    public HttpManager(HttpRequestCallback callback) {
        this.mCallback = callback;
    }

    public void startWork() {
        LogUtil.stack(getClass(), "startWork");
        isStopWork = false;
    }

    public void stopWork() {
        LogUtil.stack(getClass(), "stopWork");
        isStopWork = true;
        mBaseHttpRequests.clear();
        mDownloadRequests.clear();
    }

    public synchronized void request(final BaseReq reqData) {
        // While stopped, the request is dropped silently; nothing is sent and no callback follows.
        if (isStopWork) {
            return;
        }
        StatisticsUtil.sendHttpLog(reqData);
        BaseHttpRequest httpRequest = new BaseHttpRequest(reqData) {
            @Override
            protected void onResponse(BaseHttpRequest request, BaseReply replyPacket) {
                StatisticsUtil.receiveHttpLog(reqData.msgid);
                // Ignores a response whose request was cleared by stopWork. The removal below also
                // means a second response for the same request is ignored.
                if (!mBaseHttpRequests.contains(request)) {
                    return;
                }
                mBaseHttpRequests.remove(request);
                // The event pair comes from the annotation on the request's runtime class. A class
                // without RequestConfig, a null reply or a stopped manager produces no callback.
                RequestConfig requestConfig = reqData.getClass().getAnnotation(RequestConfig.class);
                if (replyPacket != null && requestConfig != null && !isStopWork) {
                    // A result of 0 means success; any other value, for example -1, goes to
                    // failEvent with the same reply.
                    if (replyPacket.result == 0) {
                        mCallback.onHttpRequestCallback(requestConfig.okEvent(), reqData, replyPacket);
                    } else {
                        mCallback.onHttpRequestCallback(requestConfig.failEvent(), reqData, replyPacket);
                    }
                }
            }
        };
        mBaseHttpRequests.add(httpRequest);
        httpRequest.execute();
    }

    public synchronized void downloadRequest(final ReqDownloadMedia reqData) {
        if (isStopWork) {
            return;
        }
        StatisticsUtil.sendHttpLog(reqData);
        DownloadRequest downloadRequest = new DownloadRequest(reqData.url, reqData.path) {
            @Override
            protected void onResponse(HttpRequest<BaseReply> request, boolean isSuccess) {
                if (!mDownloadRequests.contains(request)) {
                    return;
                }
                mDownloadRequests.remove(request);
                StatisticsUtil.receiveHttpLog(reqData.msgid);
                RequestConfig requestConfig = reqData.getClass().getAnnotation(RequestConfig.class);
                if (requestConfig != null && !isStopWork) {
                    if (isSuccess) {
                        ReplyDownloadMedia replyPacket = new ReplyDownloadMedia();
                        replyPacket.msgId = reqData.msgid;
                        replyPacket.filePath = reqData.path;
                        replyPacket.url = reqData.url;
                        // With an expected md5, the downloaded file's digest is compared using
                        // equals, which is case-sensitive. A mismatch is reported through
                        // failEvent with result -203 even though the transfer itself succeeded.
                        if (!TextUtils.isEmpty(reqData.md5)) {
                            String realMd5 = Md5Util.md5(new File(replyPacket.filePath));
                            if (reqData.md5.equals(realMd5)) {
                                mCallback.onHttpRequestCallback(requestConfig.okEvent(), reqData, replyPacket);
                            } else {
                                replyPacket.result = -203;
                                replyPacket.msg = "md5 error";
                                mCallback.onHttpRequestCallback(requestConfig.failEvent(), reqData, replyPacket);
                            }
                        } else {
                            mCallback.onHttpRequestCallback(requestConfig.okEvent(), reqData, replyPacket);
                        }
                    } else {
                        // A failed transfer yields a bare BaseReply on which only msgId is set
                        // here.
                        BaseReply replyPacket = new BaseReply();
                        replyPacket.msgId = reqData.msgid;
                        mCallback.onHttpRequestCallback(requestConfig.failEvent(), reqData, replyPacket);
                    }
                }
            }
        };
        mDownloadRequests.add(downloadRequest);
        downloadRequest.execute();
    }
}
