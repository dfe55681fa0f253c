/*
 * Contract for checking one package for updates: toast switches, the asynchronous check trigger, a
 * forced-prompt flag, and the lifecycle and result callbacks an implementation invokes.
 */
package com.lenovo.lenovoabout.update;

import com.lenovo.lenovoabout.utils.UpdateInfo;

public interface UpdateInspector {
    void showToast();
    void hideToast();
    void enableToast(boolean enable);
    
	public void asyncCheckUpdate(boolean show_notification, boolean show_dialog);

	public LocalAppInfo getLocalAppInfo();
	
	public void onStart();
	
	public void onFinish();
	
	public void setForceShowPromt(boolean force);
	
	public void onUpdate(UpdateInfo update_info);
	
	public void onLatesVersion();
	
	public void onNotFound();
	
	public void onError(String error);
}
