/*
 * Login request that carries the phone, code and IMEI from the caller, plus the device's platform
 * and model, which are read from Build when the object is created.
 */
package com.lenovo.imsdk.httpclient.message.bean.send;

import android.os.Build;

import com.lenovo.imsdk.httpclient.message.HttpEventEnum;

@RequestConfig(url = "https://account.example/login/auth/login",
		description = "登陆",
		okEvent = HttpEventEnum.LOGIN_OK,
		failEvent = HttpEventEnum.LOGIN_FAIL)
public class ReqLogin extends BaseReq{
	
	/**
	 * Built without a space, so SDK level 30 gives "Android SDK30".
	 */
	@BodyField
	public String system = "Android SDK" + Build.VERSION.SDK_INT;
	@BodyField
	public String model = Build.MODEL;
	@BodyField
	public String phone;
	@BodyField
	public String code;
	@BodyField
	public String imei;

	public ReqLogin(String msgid,String phone, String code, String imei) {
		super(msgid);
		this.phone = phone;
		this.code = code;
		this.imei = imei;
	}
	
}
