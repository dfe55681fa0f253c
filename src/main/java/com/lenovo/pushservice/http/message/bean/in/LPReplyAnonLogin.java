/*
 * Reply of ANON_LOGIN_OK; Gson fills data from the JSON body.
 */
package com.lenovo.pushservice.http.message.bean.in;

public class LPReplyAnonLogin extends LPBaseReply {
	public Data data;

	public static class Data {
		public String token;
		public String server;
		public String uid;
	}
}
