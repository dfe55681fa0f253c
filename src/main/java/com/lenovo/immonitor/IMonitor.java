/*
 * Callbacks for HTTP requests and replies and for TCP protocol objects sent and received;
 * AppMonitor forwards each call to one implementation.
 */
package com.lenovo.immonitor;

import com.lenovo.imsdk.httpclient.message.HttpEventEnum;
import com.lenovo.imsdk.httpclient.message.bean.in.BaseReply;
import com.lenovo.imsdk.httpclient.message.bean.send.BaseReq;
import com.lenovo.imsdk.pushclient.protocol.BaseProto;

public interface IMonitor {
	void onHttpReqeust(BaseReq req);
	void onHttpResponse(BaseReply result, Exception e, String urlmatch, HttpEventEnum event);
	void onTcpSend(BaseProto proto);
	void onTcpRecv(BaseProto proto);
}
