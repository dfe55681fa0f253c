/*
 * Posts token as a form field, and is skipped from the body when null. The reply is parsed as
 * LPReplyGetIMServerHost and delivered as GET_IM_SERVER_HOST_OK when its result is 0, otherwise as
 * GET_IM_SERVER_HOST_FAIL.
 */
package com.lenovo.pushservice.http.message.bean.send;

import com.lenovo.pushservice.http.message.LPHttpEventEnum;
import com.lenovo.pushservice.http.message.annotation.LPBodyField;
import com.lenovo.pushservice.http.message.annotation.LPRequestConfig;

@LPRequestConfig(url = "https://login.pushservice.example/login/push/imServer",
		okEvent = LPHttpEventEnum.GET_IM_SERVER_HOST_OK, failEvent = LPHttpEventEnum.GET_IM_SERVER_HOST_FAIL)
public class LPReqGetIMServerHost extends LPBaseReq {
	@LPBodyField public String token;

	public LPReqGetIMServerHost(String token) {
		super();
		this.token = token;
	}
}
