package com.lenovo.lenovoabout;

import android.view.View;

import com.lenovo.lenovoabout.api.AboutConfig;
import com.lenovo.lenovoabout.api.AboutConfigChecker;
import com.lenovo.lenovoabout.ui.ActivityCallback;
import com.lenovo.lenovoabout.ui.debug.AboutDebugDialog;

import java.io.File;

/**
 * Help Invoke AboutChecker UI Debug Dialog.<br>
 */
public class AboutCheckerHiddenInvoker implements ActivityCallback {
	LenovoAboutActivity mActivity;
	AboutConfigChecker mAboutConfigChecker;
	AboutDebugDialog mAboutDebugDialog;
	AboutConfig mAboutConfig;

	public AboutCheckerHiddenInvoker(LenovoAboutActivity activity) {
		mActivity = activity;
		mAboutConfigChecker = new AboutConfigChecker(activity);
		mAboutDebugDialog = new AboutDebugDialog(activity);
		mAboutConfig = new AboutConfig(activity);
	}

	/**
	 * If double-click during 2000ms.<br>
	 */
	long mLastClickTime = -1; // valid click
	/**
	 * Stores the current time before returning, so every click starts a new 2000 ms window; the
	 * first click compares against -1 and always counts as valid.
	 */
	boolean isValidClick() {
		final long last_click_time = mLastClickTime;
		mLastClickTime = System.currentTimeMillis();
		return System.currentTimeMillis() - last_click_time < 2000;
	}

	/**
	 * 1. Require app icon and Lenovo copyright each clicked twice.<br>
	 * 2. The two click-series should be continuous.<br>
	 */
	int mAppIconClicked = 0; // app icon click times
	int mCopyRightClicked = 0; // Lenovo copyright click times
	boolean isValidGesture() {
		return mAppIconClicked >= 2 && mCopyRightClicked >= 2;
	}

	@Override
	public void onCreate() {
		//A.1 app icon 2+2
		if (isDebugMode()) {
			// The icon listener is attached only if the debug file exists at creation time;
			// without it the icon count never reaches 2 and the gesture cannot complete.
			mActivity.findViewById(R.id.ivAppIcon).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isValidClick()) {
						mAppIconClicked++;
						invokeCheckerWhenGestureRight();
					} else {
						// A slow click restarts the series at 1 because it is itself the first
						// click of a new pair.
						mAppIconClicked = 1;  // reset to 1
					}
				}
			});
		}

		//A.2 copyright 2+2
		mActivity.findViewById(R.id.llCopyright).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isValidClick()) {
					mCopyRightClicked++;
					invokeCheckerWhenGestureRight();
				} else {
					mCopyRightClicked = 1;
				}
			}
		});
	}

	//B.1 Checker Switch
	boolean isDebugMode() {
		// Checked on every call, so creating or deleting the file takes effect without restarting
		// the activity.
		return new File("/sdcard/about_feedback.debug").exists();
	}

	/**
	 * When got right gesture, click 2+2 reach accumulation, show the debug dialog<br>
	 * Only in debug mode.<br>
	 */
	private void invokeCheckerWhenGestureRight() {
		// Both counters reset before showing, so the next dialog needs a full 2+2 series again.
		if (isValidGesture() && isDebugMode()) {
			mAppIconClicked = 0;
			mCopyRightClicked = 0;
			try {
				mAboutDebugDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}


}
