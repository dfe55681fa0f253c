/*
 * Runs work on a shared executor or on a new daemon thread; destory shuts the executor down.
 */
package com.lenovo.imsdk.util;

import android.text.TextUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {

    private static ExecutorService sExecutor = Executors.newCachedThreadPool();

    public static void run(Runnable runnable) {
        // After destory the executor is null, so the next run creates a fixed pool of 5 threads
        // instead of the original cached pool.
        if (sExecutor == null) {
            // TODO 需要针对资源配置一下
            sExecutor = Executors.newFixedThreadPool(5);
        }
        sExecutor.execute(runnable);
    }

    public static Thread runDaemen(Runnable runnable, String name) {
        Thread thread = new Thread(runnable);
        // As a daemon, the thread does not keep the JVM alive.
        thread.setDaemon(true);
        if (!TextUtils.isEmpty(name))
            thread.setName(name);
        thread.start();
        return thread;
    }

    public static void destory() {
        if (sExecutor != null) {
            // shutdownNow interrupts running tasks and drops queued ones.
            sExecutor.shutdownNow();
            sExecutor = null;
        }
    }
}
