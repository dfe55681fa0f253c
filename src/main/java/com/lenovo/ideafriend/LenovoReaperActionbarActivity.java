/*
 * Styled base activity that delegates lifecycle work to an IdeafriendBaseActivity helper. onCreate
 * runs the permission check, applies the action bar style, then calls the helper's onCreate.
 * Resume, pause, destroy and configuration changes are forwarded to the helper after the
 * framework's own handling.
 */
package com.lenovo.ideafriend;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.android.contacts.common.activity.RequestPermissionsActivity;
import com.lenovo.ideafriend.utils.ResourceUtils;

public class LenovoReaperActionbarActivity extends Activity {

	private IdeafriendBaseActivity mIdeafriendBaseActivity;

	/**
	 * The helper is built in the constructor, before any lifecycle call, so it exists by the time
	 * onCreate and the later callbacks forward to it.
	 */
	public LenovoReaperActionbarActivity() {
		mIdeafriendBaseActivity = new IdeafriendBaseActivity(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On an early return, neither the style nor the helper's onCreate runs, yet the later
		// callbacks below still forward to the helper.
		if (RequestPermissionsActivity.startPermissionActivity(this)) {
			Log.w("Ideafriend", "[onCreate]no permisson,return!");
			return ;
		}	
		ResourceUtils.setActionBarStyle(this);
		if (mIdeafriendBaseActivity != null) {
			mIdeafriendBaseActivity.onCreate();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mIdeafriendBaseActivity != null) {
			mIdeafriendBaseActivity.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mIdeafriendBaseActivity != null) {
			mIdeafriendBaseActivity.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mIdeafriendBaseActivity != null) {
			mIdeafriendBaseActivity.onDestroy();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mIdeafriendBaseActivity != null) {
			mIdeafriendBaseActivity.onConfigurationChanged(newConfig);
		}
	}
}
