/*
 * Callback for sending a message, given the message id on success, or the id and an error code on
 * failure.
 */
package com.lenovo.RPSFeedback.sdk.callbacklistener;

public interface OnSendMessageListener {
	public void onSuccess(String messageId);
	public void onFail(String messageId, int errCode);
}
