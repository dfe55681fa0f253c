/*
 * Shows the feedback row only when an activity resolves the in-about feedback intent and the about
 * config enables feedback. A tap starts the feedback activity and a long press starts the
 * my-feedback activity. Both intents carry the same package name, entry and theme extras, and a
 * failure to start either is swallowed. A notification-center variant builds an implicit action
 * intent with a different entry value, along with its own resolve check.
 */
package com.lenovo.lenovoabout;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.lenovo.feedback.feedback.FeedbackActivity;
import com.lenovo.feedback.feedback.query.MyFeedbackActivity;
import com.lenovo.lenovoabout.ui.ActivityCallback;
import com.lenovo.lenovoabout.ui.ListItemView;

import java.util.List;

/**
 *  Shows Feedback.<br>
 *  Click&LongPress -> start FeedbackActivity & MyFeedbackActivity <br>
 */
public class FeedbackUIHelper implements ActivityCallback {
	public FeedbackUIHelper(LenovoAboutActivity activity) {
		mActivity = activity;
		tivFeedback = (ListItemView) activity.findViewById(R.id.tivFeedback);
		mPackageManager = mActivity.getPackageManager();
	}

	@Override
	public void onCreate() {
		//1. set visibility
		boolean hasInstalledFeedback = isFeedbackInstalledInAbout();
        // Both conditions must hold: a config that enables feedback still leaves the row hidden if
        // the package manager finds no matching activity.
        if (hasInstalledFeedback && mActivity.mAboutConfig.isShowFeedback()) {
			tivFeedback.setVisibility(View.VISIBLE);
		} else {
			tivFeedback.setVisibility(View.GONE);
		}

		tivFeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = getFeedbackInAboutIntent();
				try {
					mActivity.startActivity(intent);
				} catch (Exception e) {
					// feedback activity may be unavailable
				}
			}
        });

        tivFeedback.setLongClickable(true);
		tivFeedback.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				try {
					mActivity.startActivity(getFeedbackInAboutIntentLongPressed());
				} catch (Exception e) {
                    // feedback activity may be unavailable
                }
				// Returning true consumes the long press, so the tap listener does not also fire
				// and start a second activity.
				return true;
			}
		});
	}

	ListItemView tivFeedback;
	LenovoAboutActivity mActivity;
	PackageManager mPackageManager;

	/////// from notificationcenter
	boolean isFeedbackInstalledInNotificationCenter() {
		// MATCH_DEFAULT_ONLY limits the query to activities that accept the default category,
		// which startActivity needs for this implicit action intent.
		List<ResolveInfo> list = mPackageManager.queryIntentActivities(getFeedbackInNotificationCenter(), PackageManager.MATCH_DEFAULT_ONLY);
		return list != null && list.size() > 0;
	}
	Intent getFeedbackInNotificationCenter() {
		Intent feedbackNotificationIntent = new Intent("com.lenovo.action.Feedback");
		feedbackNotificationIntent.putExtra("pkgname", mActivity.getPackageName());
		feedbackNotificationIntent.putExtra("entry", "notificationcenter");
		feedbackNotificationIntent.putExtra("theme", mActivity.mAboutConfig.getTheme());
		return feedbackNotificationIntent;
	}

	/////// from about
	boolean isFeedbackInstalledInAbout() {
		// Builds the same explicit intent the tap uses, so the row is shown only when that exact
		// target resolves.
		List<ResolveInfo> list = mPackageManager.queryIntentActivities(getFeedbackInAboutIntent(), PackageManager.MATCH_DEFAULT_ONLY);
		return list != null && list.size() > 0;
	}
	Intent getFeedbackInAboutIntent() {
		Intent feedbackInAboutIntent = new Intent(mActivity, FeedbackActivity.class);
		feedbackInAboutIntent.putExtra("pkgname", mActivity.getPackageName()); // about package
		feedbackInAboutIntent.putExtra("entry", "about");
		feedbackInAboutIntent.putExtra("theme", mActivity.mAboutConfig.getTheme());
		return feedbackInAboutIntent;
	}
	Intent getFeedbackInAboutIntentLongPressed() {
		// Carries the same extras as the tap intent; only the target activity class differs.
		Intent feedbackInAboutLongPressedIntent = new Intent(mActivity, MyFeedbackActivity.class);
		feedbackInAboutLongPressedIntent.putExtra("pkgname", mActivity.getPackageName()); // about package
		feedbackInAboutLongPressedIntent.putExtra("entry", "about");
		feedbackInAboutLongPressedIntent.putExtra("theme", mActivity.mAboutConfig.getTheme());
		return feedbackInAboutLongPressedIntent;
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

}
