/*
 * Callback base for message status updates and newly added messages; both methods are empty, so a
 * subclass overrides only the ones it needs.
 */
package com.lenovo.lenovoim.model.listener;

import android.net.Uri;

import com.lenovo.lenovoim.model.bean.IMInfo;

public class IMListener {
	public void onUpdateIMStatus(String phone,String msgId,int status,Uri mmsUri,int serverCode){};
	public void onAddIM(String phone,Uri smsUri,IMInfo info){};
	
}
