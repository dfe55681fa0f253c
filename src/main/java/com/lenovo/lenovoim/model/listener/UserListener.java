/*
 * Callback base for the user's settings, profile edits, friend recommendations and icon upload.
 * Each outcome has an OK and a Fail method, Fail methods get the BaseReply, and all of them
 * default to no-ops.
 */
package com.lenovo.lenovoim.model.listener;

import com.lenovo.imsdk.httpclient.message.bean.in.BaseReply;
import com.lenovo.imsdk.httpclient.message.bean.in.ReplyRecommentFriend;

public class UserListener {

	public void onSwitchSettingOK(String msgId){};
	public void onSwitchSettingFail(String msgId,BaseReply reply){};
	public void onGetSettingOK(String msdgId){};
	public void onGetSettingFail(String msgId,BaseReply reply){};
	public void onEditUserInfoOK(String msgId){};
	public void onEditUserInfoFail(String msgId,BaseReply reply){};
	/**
	 * The success case receives the typed ReplyRecommentFriend instead of a bare message id.
	 */
	public void onRecommentFriendOk(String msgId, ReplyRecommentFriend reply){};
	public void onRecommentFriendFail(String msgId,BaseReply reply){};
	public void onUploadUserIconOK(String msgId){};
	public void onUploadUserIconFail(String msgId,BaseReply reply){};
}
