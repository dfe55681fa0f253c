/*
 * Anonymous login request: its annotation sets the endpoint, replyEncrypt to DES, sign to MD5 and
 * the ANON_LOGIN_OK and ANON_LOGIN_FAIL events, and the fields marked LPBodyField make up the
 * body.
 */
package com.lenovo.pushservice.http.message.bean.send;

import android.os.Build;

import com.lenovo.pushservice.http.message.LPHttpEventEnum;
import com.lenovo.pushservice.http.message.annotation.LPBodyField;
import com.lenovo.pushservice.http.message.annotation.LPEncrypt;
import com.lenovo.pushservice.http.message.annotation.LPRequestConfig;

@LPRequestConfig(url="https://login.pushservice.example/login/noaccount/token",
		replyEncrypt=LPEncrypt.DES,sign=LPEncrypt.MD5,
		okEvent=LPHttpEventEnum.ANON_LOGIN_OK,failEvent=LPHttpEventEnum.ANON_LOGIN_FAIL)
public class LPReqAnonLogin extends LPBaseReq {
	
	@LPBodyField public String deviceid;
	@LPBodyField public String imei;
	@LPBodyField	public String info;
	/**
	 * Built from the API level; for example, API 28 gives "Android SDK28".
	 */
	@LPBodyField	public String system = "Android SDK"+Build.VERSION.SDK_INT;
	@LPBodyField  public String model = Build.MODEL;
	
	public LPReqAnonLogin(String deviceid, String imei, String info) {
		// The no-arg super constructor gives each login request a fresh UUID msgid.
		super();
		this.deviceid = deviceid;
		this.imei = imei;
		this.info = info;
	}
}
