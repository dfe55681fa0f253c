/*
 * Shared executor with 8 core threads, at most 9 threads, and 6 queue slots, using
 * DiscardOldestPolicy. Example: with 8 threads busy, the next 6 tasks queue, the 15th starts a 9th
 * thread, and the 16th evicts the oldest queued task.
 */
package com.lenovo.ideafriend.utils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class IdeafriendThreadPool {

    public static final ThreadPoolExecutor M_POOL_EXECUTOR;
    static {
        M_POOL_EXECUTOR = new ThreadPoolExecutor(8, 9, 2L, TimeUnit.MICROSECONDS, new ArrayBlockingQueue<Runnable>(6), new ThreadPoolExecutor.DiscardOldestPolicy());
    }

}
