/*
 * Abstract ListActivity base that forwards its lifecycle to an IdeafriendBaseActivityOld helper
 * created in the constructor. onCreate runs the permission check after super.onCreate and only
 * calls the helper when the check does not start the permission activity. Resume, pause and
 * destroy are forwarded after the framework's handling.
 */
package com.lenovo.ideafriend;

import android.app.Activity;
import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;

import com.android.contacts.common.activity.RequestPermissionsActivity;

import java.lang.ref.WeakReference;


public abstract class LenovoReaperListActivity extends ListActivity {
	private IdeafriendBaseActivityOld mIdeafriendBaseActivity;
	private WeakReference<Activity> mWeakActivity = null;
	public LenovoReaperListActivity() {
		super();
		mWeakActivity = new WeakReference<Activity>(this);
		mIdeafriendBaseActivity = new IdeafriendBaseActivityOld(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An early return here skips only the helper's onCreate. onResume, onPause and onDestroy
		// still forward to the helper.
		if (RequestPermissionsActivity.startPermissionActivity(this)) {
			 Log.w("Ideafriend", "[onCreate]no permisson,return!");
			return;
		}	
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
}
