/*
 * Uploads contacts: the CSyncContacts object becomes a JSON string in info, which is sent with the
 * token and a time value.
 */
package com.lenovo.imsdk.httpclient.message.bean.send;

import com.google.gson.Gson;
import com.lenovo.imsdk.httpclient.message.HttpEventEnum;

@RequestConfig(url = "https://contacts.example/friend/contactnew/up",
		description = "同步联系人",
		okEvent = HttpEventEnum.SYNC_CONTACTS_AND_GET_ROSTERS_OK,
		failEvent = HttpEventEnum.SYNC_CONTACTS_AND_GET_ROSTERS_FAIL)
public class ReqSyncContactsAndGetRosters extends BaseReq{
	
	@TokenField
	public String token;
	@BodyField
	public String time;
	@BodyField
	public String info;

	public ReqSyncContactsAndGetRosters(String msgid,String token, CSyncContacts obj, String timestamp) {
		super(msgid);
		this.token = token;
		this.time = timestamp;
		// Later changes to obj don't reach info, and Gson turns a null obj into the text "null".
		this.info = new Gson().toJson(obj);
	}
	
	
}
