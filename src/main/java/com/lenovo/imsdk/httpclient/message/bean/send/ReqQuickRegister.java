/*
 * Quick-registration request that sends a phone number and IMSI to the account service and
 * declares no token field.
 */
package com.lenovo.imsdk.httpclient.message.bean.send;

import com.lenovo.imsdk.httpclient.message.HttpEventEnum;

@RequestConfig(url = "https://account.example/login/auth/loginImsi",
		description = "快速注册",
		okEvent = HttpEventEnum.QUICK_REGISTER_OK,
		failEvent = HttpEventEnum.QUICK_REGISTER_FAIL)
public class ReqQuickRegister extends BaseReq{
	@BodyField
	public String phone;
	/**
	 * Stored as the caller gives it, and no format check happens here.
	 */
	@BodyField
	public String imsi;

	public ReqQuickRegister(String msgid,String phone, String imsi) {
		super(msgid);
		this.phone = phone;
		this.imsi = imsi;
	}

}
