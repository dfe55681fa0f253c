/*
 * Sends text msg to group gid. The token sits in its own token-tagged field, while msg and gid are
 * body fields.
 */
package com.lenovo.imsdk.httpclient.message.bean.send;

import com.lenovo.imsdk.httpclient.message.HttpEventEnum;

@RequestConfig(url = "https://contacts.example/friend/group/send",
		description = "发送群消息",
		okEvent = HttpEventEnum.SEND_GROUP_MESSAGE_OK,
		failEvent = HttpEventEnum.SEND_GROUP_MESSAGE_FAIL)
public class ReqSendGroupMessage extends BaseReq{
	
	@TokenField
	public String token;
	@BodyField
	public String msg;
	/**
	 * A primitive long, so unlike msg it cannot be null.
	 */
	@BodyField
	public long gid;

	public ReqSendGroupMessage(String msgid,String token, String msg, long gid) {
		super(msgid);
		this.token = token;
		this.msg = msg;
		this.gid = gid;
	}

}
