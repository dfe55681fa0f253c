package com.lenovo.lps.reaper.sdk;

import android.app.Activity;

/**
 * Base activity of the reaper SDK: reports each resume and pause of the screen to the tracker.
 */
public class ReaperActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		// Resume is recorded after super.onResume and pause before super.onPause, so both fall
		// inside the resumed span.
		AnalyticsTracker.getInstance().trackResume(this);
	}

	@Override
	protected void onPause() {
		AnalyticsTracker.getInstance().trackPause(this);
		super.onPause();
	}
}
