/*
 * Holds a message's head, body and a time in milliseconds; the private fields are written only
 * through these setters.
 */
package com.lenovo.lps.reaper.sdk.message;

public class UploadMessage {

	private String head;
	private String body;
	private long timeInMills;
	
	
	public void setBody(String body) {
		this.body = body;
	}
	public void setHead(String head) {
		this.head = head;
	}
	public void setTimeInMills(long timeInMills) {
		this.timeInMills = timeInMills;
	}
}
