/*
 * Base request bean whose msgid is a random UUID string unless the caller passes one in.
 */
package com.lenovo.pushservice.http.message.bean.send;

import java.util.UUID;

public class LPBaseReq {
	
	public String msgid;
	
	public LPBaseReq(String msgid) {
		this.msgid = msgid;
	}
	
	public LPBaseReq() {
		this.msgid = UUID.randomUUID().toString();
	}
}
