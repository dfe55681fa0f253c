/*
 * Token-only request to query users on the contacts service.
 */
package com.lenovo.imsdk.httpclient.message.bean.send;

import com.lenovo.imsdk.httpclient.message.HttpEventEnum;

@RequestConfig(url = "https://contacts.example/friend/contact/query",
		description = "查询用户",
		okEvent = HttpEventEnum.QUERY_USERS_OK,
		failEvent = HttpEventEnum.QUERY_USERS_FAIL)
public class ReqQueryUsers extends BaseReq{
	
	@TokenField
	public String token;

	/**
	 * Protected, so only code in this package or a subclass can create it.
	 */
	protected ReqQueryUsers(String msgid,String token) {
		super(msgid);
		this.token = token;
	}

}
