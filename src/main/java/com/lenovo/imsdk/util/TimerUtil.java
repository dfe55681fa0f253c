/*
 * Runs a Runnable on the main thread after a delay in milliseconds; no handle is kept for
 * cancelling.
 */
package com.lenovo.imsdk.util;

import android.os.Handler;
import android.os.Looper;

public class TimerUtil {

    // TODO 优化使用 timer类似 WakeTimer

    public static void runDelay(Runnable runnable, long delay) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(runnable, delay);
    }

}
