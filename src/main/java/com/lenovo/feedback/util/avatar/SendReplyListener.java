/*
 * Told on the main thread whether sending a reply succeeded.
 */
package com.lenovo.feedback.util.avatar;

public interface SendReplyListener {
	public void onSendReplySuccess(String replyId);
	public void onSendReplyFail(String replyId, int reason);
}
