/*
 * Holds the fields of one send-message request for TaskManager to dispatch. The title, body and
 * label setters flatten line breaks, while the other setters store values as given. Null or empty
 * text is stored unchanged, because TextUtils.isEmpty treats both as empty.
 */
package com.lenovo.RPSFeedback.sdk.task;

import android.text.TextUtils;

import com.lenovo.RPSFeedback.sdk.model.local.FileAttachment;
import com.lenovo.RPSFeedback.sdk.model.server.Header;

import java.util.List;

/**DispatchSendMessageModel to save the send message request information and send the request to 
 * TaskManager to handle.
 * @hide  
 */


public class DispatchSendMessageModel {
	private List<FileAttachment> fileAttachments = null;
	private String title;
	private String body;
	private String label;
	private String messageID;
	private Header.Mode mode;
	
	/*************************getter*********************************/
	public String getBody() {
		return body;
	}
	
	public List<FileAttachment> getFileAttachments() {
		return fileAttachments;
	}
	public String getLabel() {
		return label;
	}
	public String getMessageID() {
		return messageID;
	}
	public Header.Mode getMode() {
		return mode;
	}
	
	public String getTitle() {
		return title;
	}
	/*************************setter*********************************/
	public void setBody(String body) {
		// Each line break becomes one space. "\r\n" is replaced before "\n" so a Windows break
		// gives one space rather than two, for example "a\r\nb" becomes "a b".
		this.body = TextUtils.isEmpty(body) ? body : body.replace("\r\n", " ")
                .replace("\n", " ");
	}
	public void setFileAttachments(List<FileAttachment> fileAttachments) {
		this.fileAttachments = fileAttachments;
	}
	public void setLabel(String label) {
		// Unlike title and body, the label removes "\r\n" entirely while a lone "\n" still becomes
		// a space. So "a\r\nb" becomes "ab", but "a\nb" becomes "a b".
		this.label = TextUtils.isEmpty(label) ? label : label
                .replace("\r\n", "").replace("\n", " ");
	}
	
	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}
	
	public void setMode(Header.Mode mode) {
		this.mode = mode;
	}
	
	public void setTitle(String title) {
		this.title = TextUtils.isEmpty(title) ? title : title.replace("\r\n",
                " ").replace("\n", " ");
	}
	
}
