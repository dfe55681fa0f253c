/*
 * Callback for a message query: onSuccess gets the query result, onFail an integer error code.
 */
package com.lenovo.RPSFeedback.sdk.callbacklistener;

import com.lenovo.RPSFeedback.sdk.model.local.QueryMessageResult;

public interface OnQueryMessageListener {
	public void onSuccess(QueryMessageResult queryMessageResult);
	public void onFail(int errCode);
}
