/*
 * Query request body that pairs user info with a server fetch filter. The constructor creates both
 * empty, and setters can replace them.
 */
package com.lenovo.RPSFeedback.sdk.model.server;

import com.lenovo.RPSFeedback.sdk.model.local.UserInfo;
import com.lenovo.RPSFeedback.sdk.util.JsonUtil;

/**
 *
 * @ClassName: QueryParam
 * @Description:QueryParam 负责查询
 *
 */
public class QueryParam {
	private UserInfo userInfo;// 用户基本信息
	private ServerFetchFilter fetchFilter;// 查询过滤器

	public QueryParam() {
		userInfo = new UserInfo();
		fetchFilter = new ServerFetchFilter();
	}

	public ServerFetchFilter getFetchFilter() {
		return fetchFilter;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setFetchFilter(ServerFetchFilter fetchFilter) {
		this.fetchFilter = fetchFilter;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * Builds the JSON object by hand, with fetchFilter first and userInfo second, each serialized
	 * by JsonUtil and skipped when null. For example, with both set the output is
	 * {"fetchFilter":{...},"userInfo":{...}}.
	 */
	public String toJsonString()
	{
		StringBuilder sb = new StringBuilder();

		sb.append("{");

		if(fetchFilter!=null)
		{
			sb.append("\"fetchFilter\":");
			sb.append(JsonUtil.toJson(fetchFilter));
		}

		if(userInfo!=null)
		{
			sb.append(",");
			sb.append("\"userInfo\":");
			sb.append(JsonUtil.toJson(userInfo));
		}

		sb.append("}");

		return sb.toString();
	}
}
