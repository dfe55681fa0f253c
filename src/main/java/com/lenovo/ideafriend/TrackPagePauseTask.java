/*
 * Runnable that reports a page pause to AnalyticsTracker, using the context's package name and
 * pageName. Both fields must be set before run.
 */
package com.lenovo.ideafriend;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

final class TrackPagePauseTask implements Runnable {
	Context context;
	String pageName;

	@Override
	public void run() {
		AnalyticsTracker
				.getInstance()
				.trackPagePause(context.getPackageName(), pageName);
	}

}
