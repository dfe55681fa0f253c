/*
 * Thin front end over android.util.Log. The level helpers write only while LogConfig.AUTO is true
 * and otherwise return -1 without logging. link builds a one-line prefix from the current thread
 * and the given names, and the three-argument log writes that prefix at info level under the
 * combined tag.
 */
package com.lenovo.debug;

import android.util.Log;

public final class ProjectLog {
    private static final String TAG = "ideafriend";
    private static final String LOG_CLASS_NAME = "ProjectLog";

    private static final int CALL_STACK_SIGN_MAX = 100;
    private static String[] mCallStackSign = new String[CALL_STACK_SIGN_MAX];
    private static boolean mCallStackSignInit = false;

    public static int log(boolean isDebugVersion, String tag, String msg) {
        // Here the caller's flag decides, not LogConfig.AUTO.
        return isDebugVersion ? Log.d(tag, msg) : -1;
    }

    public static int log(String tag, String msg) {
        return LogConfig.AUTO ? Log.d(tag, msg) : -1;
    }

    public static int v(String tag, String msg) {
        return LogConfig.AUTO ? Log.v(tag, msg) : -1;
    }

    public static int d(String tag, String msg) {
        return LogConfig.AUTO ? Log.d(tag, msg) : -1;
    }

    public static int i(String tag, String msg) {
        return LogConfig.AUTO ? Log.i(tag, msg) : -1;
    }

    public static int w(String tag, String msg) {
        return LogConfig.AUTO ? Log.w(tag, msg) : -1;
    }

    public static int e(String tag, String msg) {
        return LogConfig.AUTO ? Log.e(tag, msg) : -1;
    }

    /**
     * Static synchronized, like link, so both take the class lock and entries from different
     * threads are built one at a time.
     */
    public static final synchronized void log(String className, String methodName, String... parameter) {
        Log.i(TAG + "." + LOG_CLASS_NAME, link(null, className, methodName, parameter));
    }

    public final static synchronized String link(String packageName, String className, String methodName, String[] parameter) {
        String ret;
        if (!mCallStackSignInit) {
        }

        ret = "";
        Thread t = Thread.currentThread();
        ret = ret + "(" + t.getId() + "." + t.getName() + "." + t.getPriority() + ")";
        ret = ret + "[" + className + "]";
        ret = ret + "{" + methodName + "}";
        // For class A, method run and parameters x and y on thread 1 named main with priority 5,
        // the result is (1.main.5)[A]{run}<x><y>; a null array adds no parameter part.
        if (parameter != null) {
            for (String sp : parameter) {
                ret = ret + "<" + sp + ">";
            }
        }

        return ret;
    }
}
