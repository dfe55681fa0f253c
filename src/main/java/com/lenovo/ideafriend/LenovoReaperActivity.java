package com.lenovo.ideafriend;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the screens of the older (TabHost) version: theme manager, info center, birthday and
 * remind lists, boot screen ... It reports each screen's resume and pause to the analytics
 * tracker (LenovoReaperApi), as base.activity.LenovoReaperActivity does for the newer screens.
 */
public class LenovoReaperActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tracker is set up once the framework's onCreate has returned, before any resume is
		// reported.
		LenovoReaperApi.initialize(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LenovoReaperApi.trackResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each resume reported in onResume is matched here, so subclasses that override must call
		// super.
		LenovoReaperApi.trackPause(this);
	}
}
