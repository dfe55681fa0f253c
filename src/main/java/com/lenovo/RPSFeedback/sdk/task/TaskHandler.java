/*
 * Routes task runnables to one of four fixed-size thread pools chosen by task type, each with a
 * bounded queue of 1000 waiting tasks.
 */
package com.lenovo.RPSFeedback.sdk.task;

import com.lenovo.RPSFeedback.sdk.util.Constants;
import com.lenovo.RPSFeedback.sdk.util.TLog;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskHandler {
	private static final String TAG = "TaskHandler";

	private final ThreadPoolExecutor configPool = new ThreadPoolExecutor(2, 2,
			0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(1000));

	/**
	 * A single thread, so message sends run one at a time in submission order.
	 */
	private final ThreadPoolExecutor msgSendPool = new ThreadPoolExecutor(1, 1,
			0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(1000));

	private final ThreadPoolExecutor msgQueryPool = new ThreadPoolExecutor(2,
			2, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(1000));

	private final ThreadPoolExecutor msgVotePool = new ThreadPoolExecutor(2, 2,
			0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(1000));

	/**
	 * Submits without waiting. Because submit wraps the task in a Future that is discarded, an
	 * exception thrown by the task is not reported here.
	 */
	public void addTask(Constants.Task.TaskType taskType, Runnable task) {
		TLog.d(TAG, "addTask:"+taskType.name());
		try {
			switch (taskType) {
			case TASK_TYPE_CONFIG:
				configPool.submit(task);
				break;
			case TASK_TYPE_MSG_SEND:
				msgSendPool.submit(task);
				break;
			case TASK_TYPE_MSG_QUERY:
				msgQueryPool.submit(task);
				break;
			case TASK_TYPE_MSG_VOTE:
				msgVotePool.submit(task);
				break;
			// Task types without a pool are dropped silently.
			default:
				break;
			}
		} catch (RejectedExecutionException rejectE) {
			TLog.e(TAG, "Too Many Task At a Time. Please Wait...");
		} catch (Exception e){
			TLog.e(TAG, "addTask Exception: "+ e.getMessage(), e);
		}
	}
}
