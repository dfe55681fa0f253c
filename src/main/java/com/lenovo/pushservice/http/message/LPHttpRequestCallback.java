/*
 * Receives each delivered HTTP reply with the event chosen from its result code and the request
 * that produced it.
 */
package com.lenovo.pushservice.http.message;

import com.lenovo.pushservice.http.message.bean.in.LPBaseReply;
import com.lenovo.pushservice.http.message.bean.send.LPBaseReq;

/**
 * HTTP请求结果回调, 在工作线程中回调
 */
public interface LPHttpRequestCallback {
	void onHttpRequestCallback(LPHttpEventEnum event, LPBaseReq reqData, LPBaseReply replyData);
}
