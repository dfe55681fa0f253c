/*
 * Sends IMSI, ICCID and phone to the account service to look up a verification code and phone
 * number. None of its fields is tagged as a token, so the message id and these three strings are
 * all it carries.
 */
package com.lenovo.imsdk.httpclient.message.bean.send;

import com.lenovo.imsdk.httpclient.message.HttpEventEnum;

@RequestConfig(url = "https://account.example/login/auth/queryCode",
		description = "Imsi或iccid查询验证码和手机号",
		okEvent = HttpEventEnum.QUERY_CODE_OK,
		failEvent = HttpEventEnum.QUERY_CODE_FAIL)
public class ReqQueryCode extends BaseReq{
	@BodyField
	public String imsi;
	@BodyField
	public String iccid;
	@BodyField
	public String phone;

	public ReqQueryCode(String msgid,String imsi, String iccid, String phone) {
		super(msgid);
		this.imsi = imsi;
		this.iccid = iccid;
		this.phone = phone;
	}
	
}
