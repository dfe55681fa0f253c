/*
 * Callback base for login success, login failure with the server's reply, and unbind; every method
 * is a no-op by default.
 */
package com.lenovo.lenovoim.model.listener;

import com.lenovo.imsdk.httpclient.message.bean.in.BaseReply;

public class LoginListener {
	public void onLoginOK(String phone,String msgId){};
	public void onLoginFail(String phone,String msgId,BaseReply reply){};
	public void onUnbind(String phone,int ret,String reason){};
}
