/*
 * Token-only request to the account service for the user's IM and SMS state. It declares no body
 * fields, so the message id and the token are all it holds.
 */
package com.lenovo.imsdk.httpclient.message.bean.send;

import com.lenovo.imsdk.httpclient.message.HttpEventEnum;

@RequestConfig(url = "https://account.example/login/user/stats",
		description = "查询IM短信状态",
		okEvent = HttpEventEnum.QUERY_IM_SMS_STATS_OK,
		failEvent = HttpEventEnum.QUERY_IM_SMS_STATS_FAIL)
public class ReqQueryImSmsStats extends BaseReq{
	@TokenField
	public String token;

	public ReqQueryImSmsStats(String msgid,String token) {
		super(msgid);
		this.token = token;
	}

}
