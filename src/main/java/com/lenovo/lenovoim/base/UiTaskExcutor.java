package com.lenovo.lenovoim.base;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread through one Handler bound to the main Looper, so callers on any
 * thread can touch views.
 */
public class UiTaskExcutor {

    Handler mMainHandler = null;

    public UiTaskExcutor() {
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    public void execute(Runnable task) {
        mMainHandler.post(task);
    }

    /**
     * excute a task in main thread
     * 
     * @param task
     *            Runnable to excute.
     * @param delay
     *            milliseconds after which the task will excute.
     */
    public void excute(Runnable task, long delay) {
        // Delay is in milliseconds; the task is queued, not run inline, even when called from the
        // main thread.
        mMainHandler.postDelayed(task, delay);
    }
}
