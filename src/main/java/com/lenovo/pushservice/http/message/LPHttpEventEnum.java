/*
 * Pairs each HTTP result event with a reply class. LPHttpManager always parses with the OK event's
 * class, so a server failure reaches the FAIL event as that subclass. Each FAIL entry names plain
 * LPBaseReply, the class LPHttpManager builds for local failures.
 */
package com.lenovo.pushservice.http.message;

import com.lenovo.pushservice.http.message.bean.in.LPBaseReply;
import com.lenovo.pushservice.http.message.bean.in.LPReplyAnonLogin;
import com.lenovo.pushservice.http.message.bean.in.LPReplyGetAnonServerHost;
import com.lenovo.pushservice.http.message.bean.in.LPReplyGetIMServerHost;

/**
 * HTTP事件, 每个事件带有其响应的解析类
 */
public enum LPHttpEventEnum {
	ANON_LOGIN_OK(LPReplyAnonLogin.class),
	ANON_LOGIN_FAIL(LPBaseReply.class),
	GET_IM_SERVER_HOST_OK(LPReplyGetIMServerHost.class),
	GET_IM_SERVER_HOST_FAIL(LPBaseReply.class),
	GET_ANON_SERVER_HOST_OK(LPReplyGetAnonServerHost.class),
	GET_ANON_SERVER_HOST_FAIL(LPBaseReply.class);

	private Class<? extends LPBaseReply> replyClass;

	private LPHttpEventEnum(Class<? extends LPBaseReply> replyClass) {
		this.replyClass = replyClass;
	}

	public Class<? extends LPBaseReply> getReplyClass() {
		return replyClass;
	}
}
