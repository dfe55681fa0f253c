package com.lenovo.ideafriend.contacts.util;

import android.os.AsyncTask;

/**
 * Runs AsyncTasks. The identifier names the kind of task submitted (the callers pass an entry of
 * their own Tasks enum).
 */
public interface AsyncTaskExecutor {
    /** Starts the task with the given params and returns it. */
    <T> AsyncTask<T, ?, ?> submit(Object identifier, AsyncTask<T, ?, ?> task, T... params);
}
