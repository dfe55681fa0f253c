/*
 * Writes to logcat under the tag prefix/name. init sets the prefix and the debug flag. Only log is
 * gated by that flag; stack and error always write.
 */
package com.lenovo.imsdk.util;

import android.util.Log;

/**
 * Logging for the IM modules. A tag is a String or a Class (its simple name is used).
 */
public class LogUtil {
    private static boolean sDebug = true;
    private static String sPrefix = "lenovoim";

    public static void init(boolean debug, String prefix, boolean unused) {
        sDebug = debug;
        sPrefix = prefix;
    }

    private static String tag(Object tag) {
        // A Class tag uses its simple name, so LogUtil.class with prefix p gives p/LogUtil. Any
        // other object goes through String.valueOf, so null becomes "null".
        String name = tag instanceof Class ? ((Class<?>) tag).getSimpleName() : String.valueOf(tag);
        return sPrefix + "/" + name;
    }

    public static void log(String msg) {
        // Uses the prefix as the tag too, giving prefix/prefix.
        log(sPrefix, msg);
    }

    public static void log(Object tag, String msg) {
        if (sDebug) {
            Log.d(tag(tag), msg);
        }
    }

    public static void stack(Object tag, String msg) {
        Log.i(tag(tag), msg);
    }

    public static void error(Object tag, String msg) {
        Log.e(tag(tag), msg);
    }

    public static void error(Object tag, String msg, Throwable e) {
        Log.e(tag(tag), msg, e);
    }
}
