/*
 * Receives each finished request's event, the original request bean and its reply from
 * HttpManager.
 */
package com.lenovo.imsdk.httpclient.message;

import com.lenovo.imsdk.httpclient.message.bean.in.BaseReply;
import com.lenovo.imsdk.httpclient.message.bean.send.BaseReq;

public interface HttpRequestCallback {
    void onHttpRequestCallback(final HttpEventEnum httpEventEnum, final BaseReq reqBean, final BaseReply replyBean);
}
