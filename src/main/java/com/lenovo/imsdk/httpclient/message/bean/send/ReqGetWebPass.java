/*
 * Describes the request that asks the account service for a web verification code for one phone
 * number.
 */
package com.lenovo.imsdk.httpclient.message.bean.send;

import com.lenovo.imsdk.httpclient.message.HttpEventEnum;

@RequestConfig(url = "https://account.example/login/admin/code?",
		description = "获取网页验证码",
		okEvent = HttpEventEnum.GET_WEB_PASS_OK,
		failEvent = HttpEventEnum.GET_WEB_PASS_FAIL)
public class ReqGetWebPass extends BaseReq{
	
	/**
	 * The phone number is the only body field, and no token field is declared.
	 */
	@BodyField
	public String phone;
	
	public ReqGetWebPass(String msgid,String phone) {
		super(msgid);
		this.phone = phone;
	}

}
