/*
 * Interface that implementers must fully provide: one method gets the contact-sync request list
 * for a message id, the other just the id.
 */
package com.lenovo.lenovoim.model.listener;

import com.lenovo.imsdk.httpclient.message.bean.send.CContactSync;

import java.util.ArrayList;

public interface OnContactUpdateListener {
	public void onUpdate(String msgId,ArrayList<CContactSync>request);
	public void onContactUpdate(String msgId);
	
}
