/*
 * Base reply bean holding the server's result code and msg, plus underscore-prefixed request
 * metadata, which can be turned back into JSON.
 */
package com.lenovo.pushservice.http.message.bean.in;

import com.google.gson.Gson;
import com.lenovo.pushservice.util.LPLogUtil;

public class LPBaseReply {
	
	public String msg;
	public int result;
	public Object _req;
	public String _source;
	public String _msgId;
	
	public LPBaseReply() {}
	
	public LPBaseReply(String msgId, int result) {
		_msgId = msgId;
		this.result = result;
	}
	
	/**
	 * Serializes every public field, including _req, _source and _msgId, with a new Gson; on any
	 * exception it logs the error and returns null.
	 */
	public String toJson() {
		String json = null;
		try {
			json = (new Gson()).toJson(this);
		} catch (Exception e) {
			LPLogUtil.error(getClass(), "toJson", e);
		}
		return json;
	}
}
