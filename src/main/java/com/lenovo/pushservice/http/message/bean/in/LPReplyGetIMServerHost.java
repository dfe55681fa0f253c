/*
 * Reply of GET_IM_SERVER_HOST_OK; Gson fills data.address from the JSON.
 */
package com.lenovo.pushservice.http.message.bean.in;

public class LPReplyGetIMServerHost extends LPBaseReply {
	public Data data;

	public static class Data {
		public String address;
	}
}
