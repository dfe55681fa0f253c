/*
 * Requests the caller's groups. It carries only the token, tagged @TokenField, and declares no
 * body fields.
 */
package com.lenovo.imsdk.httpclient.message.bean.send;

import com.lenovo.imsdk.httpclient.message.HttpEventEnum;

@RequestConfig(url = "https://contacts.example/friend/group/query",
		description = "查询群组",
		okEvent = HttpEventEnum.QUERY_GROUPS_OK,
		failEvent = HttpEventEnum.QUERY_GROUPS_FAIL)
public class ReqQueryGroups extends BaseReq{
	
	@TokenField
	public String token;

	public ReqQueryGroups(String msgid,String token) {
		super(msgid);
		this.token = token;
	}

}
