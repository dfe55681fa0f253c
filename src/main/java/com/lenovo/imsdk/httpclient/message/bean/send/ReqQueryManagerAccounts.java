/*
 * Asks the contacts service for manager accounts, sending a token and a time value as a string.
 */
package com.lenovo.imsdk.httpclient.message.bean.send;

import com.lenovo.imsdk.httpclient.message.HttpEventEnum;

@RequestConfig(url = "https://contacts.example/friend/manager/query",
		description = "查询管理账户",
		okEvent = HttpEventEnum.QUERY_MANAGER_ACCOUNTS_OK,
		failEvent = HttpEventEnum.QUERY_MANAGER_ACCOUNTS_FAIL)
public class ReqQueryManagerAccounts extends BaseReq{
	
	@TokenField
	public String token;
	/**
	 * Passed through from the caller unchanged, and no format is checked or applied here.
	 */
	@BodyField
	public String time;

	public ReqQueryManagerAccounts(String msgid,String token, String time) {
		super(msgid);
		this.token = token;
		this.time = time;
	}

}
