package com.lenovo.feedback.network.listener;

public interface QueryMyFeedbackUpdateCountListener {

	void onQueriedMyFeedbackUpdateCount(int count);
}
