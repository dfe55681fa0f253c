/*
 * Runnable that passes its context to AnalyticsTracker.trackResume. The context field must be set
 * before run.
 */
package com.lenovo.ideafriend;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

final class TrackResumeTask implements Runnable {
	Context context;

	@Override
	public void run() {
		AnalyticsTracker.getInstance().trackResume(context);
	}

}
