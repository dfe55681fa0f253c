/*
 * Receives the main-thread outcome of appending attachments to an existing topic.
 */
package com.lenovo.feedback.util.avatar;

public interface AppendTopicListener {
	public void onAppendTopicSuccess(String topicId);
	public void onAppendTopicFail(String topicId, int reason);
}
