/*
 * Runnable that reports a user action, as button name and page name, to AnalyticsTracker. Both
 * fields must be set before run.
 */
package com.lenovo.ideafriend;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

final class TrackUserActionTask implements Runnable {
	String userActionButton;
	String pageName;

	@Override
	public void run() {
		AnalyticsTracker.getInstance().trackUserAction(userActionButton, pageName);
	}

}
