/*
 * Assembles the body of an upload request from user, message and network info. Each new instance
 * gets a fresh MsgInfo with a new UUID and timestamp, and a NetInfo holding the current network
 * state. The user info comes from the config manager.
 */
package com.lenovo.RPSFeedback.sdk.model.server;

import com.lenovo.RPSFeedback.sdk.config.local.LocalConfigManager;
import com.lenovo.RPSFeedback.sdk.model.local.UserInfo;
import com.lenovo.RPSFeedback.sdk.util.JsonUtil;

//上传的东西、请求参数，负责流内容的定制
public class UploadParam {
	private UserInfo userInfo =new UserInfo();// 用户基本信息（即构造时会从配置文件填充用户信息
	private MsgInfo msgInfo = new MsgInfo();// 消息相关信息
	private NetInfo netInfo = new NetInfo();// 网络状态信息

	public UploadParam(LocalConfigManager localCfgMgr) {
		userInfo =localCfgMgr.getUserInfo();
	}

	public MsgInfo getMsgInfo() {
		return msgInfo;
	}

	public NetInfo getNetInfo() {
		return netInfo;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setMsgInfo(MsgInfo msgInfo) {
		this.msgInfo = msgInfo;
	}

	public void setNetInfo(NetInfo netInfo) {
		this.netInfo = netInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * Joins the three parts into one JSON object in the fixed order msgInfo, netInfo, userInfo,
	 * each serialized by JsonUtil.
	 */
	public String toJsonString()
	{
		return "{\"msgInfo\":"+JsonUtil.toJson(msgInfo)+",\"netInfo\":"+	JsonUtil.toJson(netInfo)+",\"userInfo\":"+
				JsonUtil.toJson(userInfo)+"}";

	}
}
