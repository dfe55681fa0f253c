package com.lenovo.ideafriend.mms.android;

import android.util.Log;

/**
 * Log tags of the messaging part and the debug helper its lists call.
 */
public class LogTag {
    public static final String TAG = "Mms";

    private LogTag() {
    }

    public static void debug(String msg) {
        // The thread id prefix tells interleaved lines from different threads apart.
        Log.d(TAG, "[" + Thread.currentThread().getId() + "] " + msg);
    }
}
