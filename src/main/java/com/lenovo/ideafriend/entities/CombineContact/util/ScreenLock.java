/*
 * Lazily creates one shared ScreenLock on the first instance() call and returns it afterwards; the
 * constructor is private, so instance() is the only way to obtain one.
 */
package com.lenovo.ideafriend.entities.CombineContact.util;

import android.content.Context;
import android.os.PowerManager;

public class ScreenLock {
	private PowerManager.WakeLock mWakeLock;
	
	private static ScreenLock mIncetance = null;
	
	private ScreenLock(){
	}
	
	public static ScreenLock instance(){
		if(mIncetance == null){
			mIncetance = new ScreenLock();
		}

		return mIncetance;
	}
	
	public void acquireWakeLock(Context pContext){
	}
	
	
	public void releaseWakeLock(){
	}
}
