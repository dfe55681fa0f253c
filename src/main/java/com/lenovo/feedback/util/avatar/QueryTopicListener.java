/*
 * Receives a page of topics, or the SDK error code, on the main thread.
 */
package com.lenovo.feedback.util.avatar;

import com.lenovo.RPSFeedback.sdk.model.local.QueryMessageResult;

public interface QueryTopicListener {
	public void onQueryTopicSuccess(QueryMessageResult result);
	public void onQueryTopicFail(int errorCode);
}
