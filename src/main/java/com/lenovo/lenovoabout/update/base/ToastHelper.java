/*
 * Shows short or long toasts from any thread by posting them to the main looper through
 * UiTaskExcutor. A flag set with setEnable suppresses new toasts. The flag is read when a toast is
 * requested, not when it is shown.
 */
package com.lenovo.lenovoabout.update.base;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
	Context mContext;
	
	/**
	 * Owns its own main-thread Handler, so toasts from this helper queue in posting order.
	 */
	UiTaskExcutor mUiTaskExcutor=new UiTaskExcutor();
	
	boolean isEnable;
	public ToastHelper(Context context){
		this.mContext=context;
		isEnable=true;
	}
	public void setEnable(boolean enable){
		this.isEnable=enable;
	}
	/**
	 * Each overload takes either literal text or a string resource id, which Toast resolves
	 * against mContext.
	 */
	public void shortToast(final String toast){
		if(isEnable){
			mUiTaskExcutor.execute(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(mContext,toast, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	public void shortToast(final int toastResId){
		if(isEnable){
			mUiTaskExcutor.execute(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(mContext,toastResId, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	public void longToast(final String toast){
		if(isEnable){
			mUiTaskExcutor.execute(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(mContext,toast, Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	
	public void longToast(final int toastResId){
		if(isEnable){
			mUiTaskExcutor.execute(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(mContext,toastResId, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

}
