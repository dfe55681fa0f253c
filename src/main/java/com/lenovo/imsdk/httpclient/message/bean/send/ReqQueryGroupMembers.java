/*
 * Asks for the members of the group with id gid, with the caller's token kept in the token-tagged
 * field.
 */
package com.lenovo.imsdk.httpclient.message.bean.send;

import com.lenovo.imsdk.httpclient.message.HttpEventEnum;

@RequestConfig(url = "https://contacts.example/friend/group/info",
		description = "查询群成员",
		okEvent = HttpEventEnum.QUERY_GROUP_MEMBERS_OK,
		failEvent = HttpEventEnum.QUERY_GROUP_MEMBERS_FAIL)
public class ReqQueryGroupMembers extends BaseReq{
	
	@TokenField
	public String token;
	/**
	 * A primitive long, so it cannot be null, and the constructor always sets it.
	 */
	@BodyField
	public long gid;
	public ReqQueryGroupMembers(String msgid,String token, long gid) {
		super(msgid);
		this.token = token;
		this.gid = gid;
	}

}
