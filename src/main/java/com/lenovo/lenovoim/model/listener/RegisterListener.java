/*
 * Callback base for registration, password, web password, SP and phone lookup results. Each
 * success and failure pair has an empty body, so a subclass overrides only what it handles.
 * Failures receive the BaseReply.
 */
package com.lenovo.lenovoim.model.listener;

import com.lenovo.imsdk.httpclient.message.bean.in.BaseReply;
import com.lenovo.imsdk.httpclient.message.bean.in.ReplyGetPhone;
import com.lenovo.imsdk.httpclient.message.bean.in.ReplyGetSp;
import com.lenovo.imsdk.httpclient.message.bean.in.ReplyGetWebPass;
import com.lenovo.imsdk.httpclient.message.bean.send.ReqGetPhone;

public class RegisterListener {
	public void  onQuickRegisterFail(String msgId,BaseReply reply){};
	public void onGetPassOK(String msgId) {};
	public void onGetPassFail(String msgId,BaseReply reply) {};
	public void onGetWebPassOK(String msgId,ReplyGetWebPass reply){};
	public void onGetWebPassFail(String msgId,BaseReply reply){};
	public void onGetSpOk(String msgId, ReplyGetSp reply){};
	public void onGetSpFail(String msgId,BaseReply reply){};
	/**
	 * Both phone callbacks also get the original ReqGetPhone, so a handler can match the reply to
	 * what was asked.
	 */
	public void onGetPhoneOk(String msgId, ReqGetPhone request, ReplyGetPhone reply){};
	public void onGetPhoneFail(String msgId,ReqGetPhone request,BaseReply reply){};
}
