/*
 * Repeatedly runs a task on the Handler of the thread that constructed the timer, every mEvery
 * milliseconds, until stop is called. The first run comes one full period after start, not
 * immediately.
 */
package com.lenovo.lenovoabout.update.base;

import android.os.Handler;

public class HandlerTimer {
	Handler mHandler;
	Runnable mTask;
	long mEvery;
	boolean mRunning;
	/**
	 * Runs the task and then schedules itself again. Removing pending callbacks first keeps at
	 * most one run queued.
	 */
	Runnable mInnerTask = new Runnable() {

		@Override
		public void run() {
			mTask.run();
			mHandler.removeCallbacks(mInnerTask);
			mHandler.postDelayed(mInnerTask, mEvery);
		}
	};

	public HandlerTimer(Runnable task, long every) {
		mHandler = new Handler();
		mRunning = false;
		this.mTask = task;
		this.mEvery = every;
	}

	/**
	 * The mRunning flag makes repeated start calls no-ops, so the period is not restarted or
	 * doubled.
	 */
	public void start() {
		if (!mRunning) {
			mRunning = true;
			mHandler.removeCallbacks(mInnerTask);
			mHandler.postDelayed(mInnerTask, mEvery);
		}
	}

	public void stop() {
		mRunning = false;
		mHandler.removeCallbacks(mInnerTask);
	}

}
