package com.lenovo.ideafriend.contacts.util;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.Executor;

/** Makes the {@link AsyncTaskExecutor}s the screens use. */
public final class AsyncTaskExecutors {

    private AsyncTaskExecutors() {
    }

    /** An executor that runs the tasks on AsyncTask's thread pool, several at a time. */
    public static AsyncTaskExecutor createThreadPoolExecutor() {
        // Tasks of this executor can run at the same time, so they must not rely on each other's
        // order.
        return new SimpleAsyncTaskExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class SimpleAsyncTaskExecutor implements AsyncTaskExecutor {
        private final Executor mExecutor;

        public SimpleAsyncTaskExecutor(Executor executor) {
            mExecutor = executor;
        }

        @Override
        public <T> AsyncTask<T, ?, ?> submit(Object identifier, AsyncTask<T, ?, ?> task, T... params) {
            // AsyncTask must be started from the main thread.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("submit must be called on the main thread");
            }
            // executeOnExecutor throws IllegalStateException for a task already started, so each
            // task can be submitted only once.
            return task.executeOnExecutor(mExecutor, params);
        }
    }
}
