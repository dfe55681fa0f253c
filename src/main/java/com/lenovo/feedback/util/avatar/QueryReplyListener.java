/*
 * Receives a page of a topic's replies, or the SDK error code, on the main thread.
 */
package com.lenovo.feedback.util.avatar;

import com.lenovo.RPSFeedback.sdk.model.local.QueryMessageResult;

public interface QueryReplyListener {
	public void onQueryReplySuccess(QueryMessageResult result);
	public void onQueryReplyFail(int errorCode);
}
