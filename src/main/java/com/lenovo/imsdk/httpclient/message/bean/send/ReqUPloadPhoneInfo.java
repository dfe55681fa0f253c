/*
 * Sends a phone number with its IMSI and ICCID to the account service, and declares no token
 * field.
 */
package com.lenovo.imsdk.httpclient.message.bean.send;

import com.lenovo.imsdk.httpclient.message.HttpEventEnum;

@RequestConfig(url = "https://account.example/login/auth/uploadPhoneInfo",
		description = "上传手机号的相关信息",
		okEvent = HttpEventEnum.UPLOAD_PHONE_INFO_OK,
		failEvent = HttpEventEnum.UPLOAD_PHONE_INFO_FAIL)
public class ReqUPloadPhoneInfo extends BaseReq{
	@BodyField
	public String phone;
	@BodyField
	public String imsi;
	@BodyField
	public String iccid;

	/**
	 * Takes phone first, whereas ReqQueryCode takes it last; all three are strings, so a mixed-up
	 * order still compiles.
	 */
	public ReqUPloadPhoneInfo(String msgid,String phone, String imsi, String iccid) {
		super(msgid);
		this.phone = phone;
		this.imsi = imsi;
		this.iccid = iccid;
	}
	
}
