/*
 * Asks for offline system messages, sending the token plus a time string. It has the same shape as
 * the manager-account query but uses a different endpoint and different reply events.
 */
package com.lenovo.imsdk.httpclient.message.bean.send;

import com.lenovo.imsdk.httpclient.message.HttpEventEnum;

@RequestConfig(url = "https://contacts.example/friend/manager/queryMsg",
		description = "查询离线系统消息",
		okEvent = HttpEventEnum.QUERY_OFFLINE_SYSTEM_MESSAGES_OK,
		failEvent = HttpEventEnum.QUERY_OFFLINE_SYSTEM_MESSAGES_FAIL)
public class ReqQueryOfflineSystemMessages extends BaseReq{
	
	@TokenField
	public String token;
	@BodyField
	public String time;
	public ReqQueryOfflineSystemMessages(String msgid,String token, String time) {
		super(msgid);
		this.token = token;
		this.time = time;
	}

}
