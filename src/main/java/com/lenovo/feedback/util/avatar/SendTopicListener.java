/*
 * Told on the main thread whether sending a new topic succeeded.
 */
package com.lenovo.feedback.util.avatar;

public interface SendTopicListener {
	public void onSendTopicSuccess(String topicId);
	public void onSendTopicFail(String topicId, int reason);
}
