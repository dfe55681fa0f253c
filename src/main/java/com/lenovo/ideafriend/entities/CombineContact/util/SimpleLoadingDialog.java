/*
 * Wraps an indeterminate, non-cancelable ProgressDialog that is built once in the constructor.
 * showLoading acts only when the requested state differs from the current one, so repeated calls
 * do nothing extra. A null Context leaves no dialog, and showLoading then does nothing.
 */
package com.lenovo.ideafriend.entities.CombineContact.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.lenovo.ideafriend.R;

public class SimpleLoadingDialog {
	
    private ProgressDialog mLoadingDialong;
    
	private Context mContext = null;
	
	private String mMessage = null;

	public SimpleLoadingDialog(Context pContext){
		mContext = pContext;
		if(mContext != null){
			// The one-argument form uses a fixed loading string resource as the message.
			mMessage = mContext.getString(R.string.combine_loading_please_wait);
		} 
		
		initProgressDialog();
	}
	
	public SimpleLoadingDialog(Context pContext, String pMessage){
		
		mContext = pContext;
		mMessage = pMessage;
		
		initProgressDialog();
	}
	
	
	private void initProgressDialog(){
		if(mContext != null){
			mLoadingDialong = new ProgressDialog(mContext);
			mLoadingDialong.setMessage(mMessage);
			mLoadingDialong.setIndeterminate(true);
			mLoadingDialong.setCancelable(false);
		}
	}
	
    public void showLoading(boolean bShow) {

        // Any exception from show or dismiss is swallowed, so callers get no signal that a toggle
        // failed.
        try {
            if (mContext != null && mLoadingDialong != null) {
                if (bShow && !mLoadingDialong.isShowing()) {
                    mLoadingDialong.show();
                } else if (!bShow && mLoadingDialong.isShowing()) {
                    mLoadingDialong.dismiss();
                }
            }
        } catch (Exception e) {
            
        }

    }
    
    public boolean isShowing() {
    	return mLoadingDialong.isShowing();
    }
}
