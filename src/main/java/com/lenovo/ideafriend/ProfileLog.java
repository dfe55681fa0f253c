/*
 * Elapsed-time logger: getInstance stamps a start time and a process-wide token, and each log call
 * prints the class, method and parameters with the token, the milliseconds since start and since
 * the previous log. Passing run as false returns null, which log accepts and ignores, so profiling
 * can be switched off without guarding each call.
 */
package com.lenovo.ideafriend;

import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;

public final class ProfileLog {
	private static final String TAG = "ideafriend.ProfileLog";
	private static final String LOG_CLASS_NAME = "ProfileLog";
	
	private static final Object sProfileLock = new Object();
	private static int sProfileToken = 0;
	
	private int mToken;
	private String mClassName;
	private String mMethodName;
	private ArrayList<Long> mTime;
	
	public static final ProfileLog getInstance(boolean run, String className, String methodName){
		ProfileLog profileLog = null;
		if(run == false){
			profileLog = null;
		}else{
			profileLog = new ProfileLog();
			synchronized(sProfileLock){
				// The lock keeps tokens distinct across threads; the first instance gets 1.
				sProfileToken ++;
				profileLog.mToken = sProfileToken;
			}
			profileLog.mClassName = className;
			profileLog.mMethodName = methodName;
			profileLog.mTime = new ArrayList<Long>();
			profileLog.mTime.add(SystemClock.uptimeMillis());
		}
		return profileLog;
	}
	public static final void log(ProfileLog profile){
		log(profile, (String[]) null);
	}
	public static final void log(ProfileLog profile, String ... parameter){
		if(profile != null){
		    long t2 = SystemClock.uptimeMillis();
		    // mTime always holds the start entry, so these reads never hit an empty list. With
		    // token 3, start 1000, previous 1200 and now 1250 the suffix is "(3.250.50)".
		    long t1 = profile.mTime.get(profile.mTime.size()-1);
		    long t0 = profile.mTime.get(0);
		    profile.mTime.add(t2);
			Log.i(TAG, ProjectLog.link(null, profile.mClassName, profile.mMethodName, parameter)
					+ "(" + profile.mToken + "." + (t2 - t0) + "." + (t2 - t1) + ")");
		}
	}
}
