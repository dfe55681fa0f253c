/*
 * Callback for a vote on a feedback item, given its id on success, or the id and an error code on
 * failure.
 */
package com.lenovo.RPSFeedback.sdk.callbacklistener;

public interface OnVoteListener {
	public void onSuccess(String feedbackId);
	public void onFail(String feedbackId, int errCode);
}
