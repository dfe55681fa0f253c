/*
 * Performs the same contact upload as the roster variant but to a different endpoint, with an
 * extra version body field fixed at "2".
 */
package com.lenovo.imsdk.httpclient.message.bean.send;

import com.google.gson.Gson;
import com.lenovo.imsdk.httpclient.message.HttpEventEnum;

@RequestConfig(url = "https://contacts.example/friend/contactnew/upUser",
		description = "同步联系人",
		okEvent = HttpEventEnum.SYNC_CONTACTS_AND_GET_USERS_OK,
		failEvent = HttpEventEnum.SYNC_CONTACTS_AND_GET_USERS_FAIL)
public class ReqSyncContactsAndGetUsers extends BaseReq{
	
	@TokenField
	public String token;
	@BodyField
	public String time;
	@BodyField
	public String info;
	@BodyField
	public String version;
	public ReqSyncContactsAndGetUsers(String msgid,String token, CSyncContacts obj, String timestamp) {
		super(msgid);
		this.token = token;
		this.time = timestamp;
		// Serialized once here, so editing obj afterwards has no effect, and a null obj becomes
		// the text "null".
		this.info = new Gson().toJson(obj);
		this.version = "2";
	}

}
