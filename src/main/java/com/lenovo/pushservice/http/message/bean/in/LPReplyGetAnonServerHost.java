/*
 * Reply of GET_ANON_SERVER_HOST_OK; Gson fills data.server from the JSON.
 */
package com.lenovo.pushservice.http.message.bean.in;

public class LPReplyGetAnonServerHost extends LPBaseReply {
	public Data data;

	public static class Data {
		public String server;
	}
}
