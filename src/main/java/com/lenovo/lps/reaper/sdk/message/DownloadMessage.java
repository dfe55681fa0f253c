/*
 * Adds a type string to the head, body and time kept by UploadMessage.
 */
package com.lenovo.lps.reaper.sdk.message;

public class DownloadMessage extends UploadMessage{

	private String type;

	public void setType(String type) {
		this.type = type;
	}
}
