/*
 * Posts token as a form field, and is skipped from the body when null. The reply is parsed as
 * LPReplyGetAnonServerHost and delivered as GET_ANON_SERVER_HOST_OK when its result is 0,
 * otherwise as GET_ANON_SERVER_HOST_FAIL.
 */
package com.lenovo.pushservice.http.message.bean.send;

import com.lenovo.pushservice.http.message.LPHttpEventEnum;
import com.lenovo.pushservice.http.message.annotation.LPBodyField;
import com.lenovo.pushservice.http.message.annotation.LPRequestConfig;

@LPRequestConfig(url = "https://login.pushservice.example/login/noaccount/server",
		okEvent = LPHttpEventEnum.GET_ANON_SERVER_HOST_OK, failEvent = LPHttpEventEnum.GET_ANON_SERVER_HOST_FAIL)
public class LPReqGetAnonServerHost extends LPBaseReq {
	@LPBodyField public String token;

	public LPReqGetAnonServerHost(String token) {
		super();
		this.token = token;
	}
}
