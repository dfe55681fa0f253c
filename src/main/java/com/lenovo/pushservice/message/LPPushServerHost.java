/*
 * Asks the HTTP layer for the push server address, on either the IM path or the anonymous path,
 * and hands the parsed LPTcpHost to its Callback. One LPHttpManager is created lazily and reused;
 * it is started before every request and stopped on every reply. Failed events, empty addresses
 * and unparsable hosts produce no callback at all.
 */
package com.lenovo.pushservice.message;

import android.text.TextUtils;

import com.lenovo.pushservice.http.message.LPHttpEventEnum;
import com.lenovo.pushservice.http.message.LPHttpManager;
import com.lenovo.pushservice.http.message.LPHttpRequestCallback;
import com.lenovo.pushservice.http.message.bean.in.LPBaseReply;
import com.lenovo.pushservice.http.message.bean.in.LPReplyGetAnonServerHost;
import com.lenovo.pushservice.http.message.bean.in.LPReplyGetIMServerHost;
import com.lenovo.pushservice.http.message.bean.send.LPBaseReq;
import com.lenovo.pushservice.http.message.bean.send.LPReqGetAnonServerHost;
import com.lenovo.pushservice.http.message.bean.send.LPReqGetIMServerHost;
import com.lenovo.pushservice.util.LPLogUtil;
import com.lenovo.pushservice.util.LPTcpHost;

public class LPPushServerHost implements LPHttpRequestCallback {
	public static interface Callback {
		//请求地址处理结果
		public void onGetPushServerHost(LPTcpHost host);
	}
	
	private Callback mCallback;
	private LPHttpManager mHttpManager;
	
	//获取Push服务器地址回调函数
	public LPPushServerHost(Callback callback) {
		mCallback = callback;
	}
	
	//请求IM或匿名服务器地址
	public void getServerHost(String token, boolean imGet) {
		LPLogUtil.stack(getClass(), "getServerHost:" + imGet);
		//发送http请求
		if (mHttpManager == null) mHttpManager = new LPHttpManager(this);
		// startWork runs on every call, including after the previous reply stopped the manager.
		mHttpManager.startWork();
		if (imGet) {
			LPReqGetIMServerHost req = new LPReqGetIMServerHost(token);
			mHttpManager.request(req);
		} else {
			LPReqGetAnonServerHost req = new LPReqGetAnonServerHost(token);
			mHttpManager.request(req);
		}
	}

	@Override
	public void onHttpRequestCallback(LPHttpEventEnum event, LPBaseReq reqData, LPBaseReply replyData) {
		//停止
		mHttpManager.stopWork();
		LPTcpHost host = null;
		// The event decides which reply type to cast to; IM replies carry the host in address,
		// anonymous ones in server.
		if (event == LPHttpEventEnum.GET_IM_SERVER_HOST_OK) {
			LPReplyGetIMServerHost replyIm = (LPReplyGetIMServerHost) replyData;
			if (replyIm.data != null && !TextUtils.isEmpty(replyIm.data.address)) {
				host = LPTcpHost.from(replyIm.data.address);
			}
		} else if (event == LPHttpEventEnum.GET_ANON_SERVER_HOST_OK) {
			LPReplyGetAnonServerHost replyAnon = (LPReplyGetAnonServerHost) replyData;
			if (replyAnon.data != null && !TextUtils.isEmpty(replyAnon.data.server)) {
				host = LPTcpHost.from(replyAnon.data.server);
			}
		} 
		// A null host, whether from any other event or from bad data, ends here without notice.
		if (host != null && mCallback != null) {
			mCallback.onGetPushServerHost(host);
		}
	}
}
