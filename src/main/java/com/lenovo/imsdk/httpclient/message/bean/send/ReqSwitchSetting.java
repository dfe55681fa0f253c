/*
 * Changes one user setting on the account service: setting names which one and value gives its new
 * state, both as plain strings sent alongside the token. Nothing here checks that the name or
 * value is known.
 */
package com.lenovo.imsdk.httpclient.message.bean.send;

import com.lenovo.imsdk.httpclient.message.HttpEventEnum;

@RequestConfig(url = "https://account.example/login/user/switchSetting",
		description = "切换设置",
		okEvent = HttpEventEnum.SWITCH_SETTING_OK,
		failEvent = HttpEventEnum.SWITCH_SETTING_FAIL)
public class ReqSwitchSetting extends BaseReq{
	
	@TokenField
	public String token;
	@BodyField
	public String setting;
	@BodyField
	public String value;

	public ReqSwitchSetting(String msgid,String token, String setting, String value) {
		super(msgid);
		this.token = token;
		this.setting = setting;
		this.value = value;
	}
	
}
