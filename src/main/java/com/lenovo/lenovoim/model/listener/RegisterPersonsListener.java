/*
 * Callback base for registered-contact downloads, per-person icon downloads and UI refresh, with
 * no-op defaults.
 */
package com.lenovo.lenovoim.model.listener;

import com.lenovo.imsdk.httpclient.message.bean.in.BaseReply;

public class RegisterPersonsListener {
	
	public void onDownloadRegisterContactsOK(){};
	public void onDownloadRegisterContactsFail(BaseReply reply){};
	public void onUIChange(){};
	public void onDownloadRegisterPersonIconOK(String msgId){};
	public void onDownloadRegisterPersonIconFail(String msgId,BaseReply reply){}
	
}
