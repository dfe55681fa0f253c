package com.lenovo.RPSFeedback.sdk.task;

import com.lenovo.RPSFeedback.sdk.callbacklistener.OnVoteListener;

/**DispatchVoteModel to save the vote request information and send the request to
 * TaskManager to handle.
 * @hide
 */
public class DispatchVoteModel {

	private String messageID;
	private OnVoteListener listener = null;

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public OnVoteListener getListener() {
		return listener;
	}

	public void setListener(OnVoteListener listener) {
		this.listener = listener;
	}
}
