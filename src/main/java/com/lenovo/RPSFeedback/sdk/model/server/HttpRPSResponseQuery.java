/*
 * Adds the feedback query result to the inherited success flag and error code. The result stays
 * null until setQueryMessageResult is called.
 */
package com.lenovo.RPSFeedback.sdk.model.server;

import com.lenovo.RPSFeedback.sdk.model.local.QueryMessageResult;

public class HttpRPSResponseQuery extends HttpRPSResponse {
	// 查询到的反馈信息
	private QueryMessageResult queryMessageResult;

	public QueryMessageResult getQueryMessageResult() {
		return queryMessageResult;
	}

	public void setQueryMessageResult(QueryMessageResult queryMessageResult) {
		this.queryMessageResult = queryMessageResult;
	}

}
