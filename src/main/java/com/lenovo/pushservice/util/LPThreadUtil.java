/*
 * Runs tasks either on a shared cached thread pool or on a new, optionally named daemon thread.
 */
package com.lenovo.pushservice.util;

import android.text.TextUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程管理。 <br/>
 * 1. 提供默认的线程执行方式。 <br/>
 * 2. 可以创建问守护线程。
 * 
 */
public class LPThreadUtil {
	private static  ExecutorService sExecutor = Executors.newCachedThreadPool();
	/**
	 * 执行非守护线程。
	 */
	public static void run(Runnable runnable){
		// After destory has set the pool to null, the next call creates a fresh pool.
		if(sExecutor == null){
			sExecutor = Executors.newCachedThreadPool();
		}
		sExecutor.execute(runnable);
	}
	/**
	 * 执行守护线程。
	 */
	public static Thread runDaemen(Runnable runnable,String name){
		Thread thread = new Thread(runnable);
		thread.setDaemon(true);
		if(!TextUtils.isEmpty(name)){
			thread.setName(name);
		}
		thread.start();
		return thread;
	}
	/**
	 * 销毁线程池。
	 */
	public static void destory(){
		if(sExecutor != null ){
			// shutdownNow interrupts running tasks and drops queued ones.
			sExecutor.shutdownNow();
			sExecutor = null;
		}
	}
	
}
