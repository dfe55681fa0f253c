/*
 * Sends timer tasks to LPWakeTimer or to LPHandler, depending on useWakeTimer.
 */
package com.lenovo.pushservice.util;

import android.content.Context;

public class LPTimerUtil {

	/**
	 * This field is private and never assigned in this class, so each call goes to LPHandler.
	 */
	private static boolean useWakeTimer = false;
	
	/**
	 * 初始化
	 */
	public static void init(Context context){
		// Only forces the LPHandler singleton, and with it its worker thread, to exist; the
		// context is unused.
		LPHandler.getInstance();
	}
	/**
	 * 执行定时器任务
	 */
	public static void run(Context context,Runnable runnable){
		if(useWakeTimer){
			LPWakeTimer.getInstance(context).run(runnable);
		}else{
			LPHandler.getInstance().post(runnable);
		}
	}
	/**
	 * 执行定时器任务
	 */
	public static void runDelay(Context context,Runnable runnable,long delay){
		if(useWakeTimer){
			LPWakeTimer.getInstance(context).run(runnable, delay);
		}else{
			LPHandler.getInstance().postDelayed(runnable, delay);
		}
	}
	/**
	 * 取消定时器任务
	 */
	public static void cancel(Context context,Runnable runnable){
		if(useWakeTimer){
			LPWakeTimer.getInstance(context).cancel(runnable);
		}else{
			LPHandler.getInstance().cancel(runnable);
		}
	}
}
