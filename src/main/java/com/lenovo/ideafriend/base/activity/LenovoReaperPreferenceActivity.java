/*
 * PreferenceActivity that forwards create, resume, pause and destroy to an IdeafriendBaseActivity
 * helper after each superclass call. Unlike the other two base classes, it is concrete, and it
 * does not forward configuration changes.
 */
package com.lenovo.ideafriend.base.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class LenovoReaperPreferenceActivity extends PreferenceActivity {

	/**
	 * Built during field initialization with this activity, before onCreate, and never reassigned
	 * in this class.
	 */
	private IdeafriendBaseActivity	mIdeafriendBaseActivity	= new IdeafriendBaseActivity(
																	this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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

	/**
	 * get IdeafriendBaseInterface
	 * 
	 * @return
	 */
	public IdeafriendBaseInterface getIdeafriendBaseInterface() {
		return mIdeafriendBaseActivity;
	}

}
