/*
 * Posts Runnables to the main thread's Handler, immediately or after a delay in milliseconds.
 */
package com.lenovo.lenovoabout.update.base;

import android.os.Handler;
import android.os.Looper;

public class UiTaskExcutor {
	Handler mMainHandler=new Handler(Looper.getMainLooper());
	public void execute(Runnable task){
		mMainHandler.post(task);
	}
	
	/**
	 * The delay is counted from the call, and the task runs no earlier than that.
	 */
	public void excute(Runnable task,long delay){
		mMainHandler.postDelayed(task, delay);
	}

}
