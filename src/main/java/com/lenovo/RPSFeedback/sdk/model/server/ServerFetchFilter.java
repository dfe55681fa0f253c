/*
 * Extends the local FetchFilter with three server-only criteria: a user, an extra fetch ID key,
 * and a fetch type that picks a topic query or a specific-message query. All three stay null until
 * set.
 */
package com.lenovo.RPSFeedback.sdk.model.server;

import com.lenovo.RPSFeedback.sdk.model.local.FetchFilter;

// 提供追加于FetchFilter的数据（仅用于服务器数据过滤）
public class ServerFetchFilter extends FetchFilter {
	// query方式
	public enum FetchType {
		/**
		 * 主题消息查询
		 */
		TOPIC,
		/**
		 * 指定消息查询
		 */
		REPLY
	}

	private String user; // 用户
	private String fetchID; // 额外用于提取的Key

	private FetchType fetchType;// 查询类型

	public String getFetchID() {
		return fetchID;
	}

	public FetchType getFetchType() {
		return fetchType;
	}

	public String getUser() {
		return user;
	}

	public void setFetchID(String fetchID) {
		this.fetchID = fetchID;
	}

	public void setFetchType(FetchType fetchType) {
		this.fetchType = fetchType;
	}

	public void setUser(String user) {
		this.user = user;
	}

}
