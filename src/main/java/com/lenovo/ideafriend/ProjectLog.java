/*
 * Builds log lines tagged with the current thread's id, name and priority plus a class, a method
 * and optional parameters, and writes them at info level. Both methods are static and
 * synchronized, so concurrent callers take turns on the class lock.
 */
package com.lenovo.ideafriend;

import android.util.Log;

public final class ProjectLog {
	public static final boolean YES = true;
	public static final boolean NO = false;
	public static final boolean ALWAYS = true;
	public static final boolean NEVER = false;
	public static final boolean AUTO = NEVER;
	private static final String TAG = "ideafriend.ProjectLog";
	private static final String LOG_CLASS_NAME = "ProjectLog";
	public static final boolean CALL_STACK = NO;
	private static final int CALL_STACK_SIGN_MAX = 100;
	private static String[] mCallStackSign = new String[CALL_STACK_SIGN_MAX];
	private static boolean mCallStackSignInit = false;
	
	/**
	 * Thread 1 named "main" at priority 5, with className "A", methodName "b" and parameter {"x"},
	 * gives "(1.main.5)[A]{b}<x>"; a null array adds no parameter part.
	 */
	public static final synchronized String link(String packageName, String className, String methodName, String[] parameter){
		Thread t = Thread.currentThread();
		String tmp = "(" + t.getId() + "." + t.getName() + "." + t.getPriority() + ")";
		tmp += "[" + className + "]";
		tmp += "{" + methodName + "}";
		if(parameter != null){
			for(String p : parameter){
				tmp += "<" + p + ">";
			}
		}
		return tmp;
	}
	public static final synchronized void log(String className, String methodName, String ... parameter){
		Log.i(TAG, link(null, className, methodName, parameter));
	}
}
