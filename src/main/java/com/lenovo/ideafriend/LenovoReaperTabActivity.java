/*
 * Tab screens pass their create, resume, pause, destroy and configuration-change callbacks to one
 * IdeafriendBaseActivity helper. Each call goes to the helper only after the framework's own call
 * has run. getIdeafriendBaseInterface exposes that same helper so that other code can reach it.
 */
package com.lenovo.ideafriend;

import android.app.TabActivity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.lenovo.ideafriend.base.activity.IdeafriendBaseActivity;
import com.lenovo.ideafriend.base.activity.IdeafriendBaseInterface;

/**
 * Base for tab activities (MyTabActivity): forwards each lifecycle callback to the shared
 * action-bar helper once the framework call is done, like base.activity.LenovoReaperActivity.
 */
public abstract class LenovoReaperTabActivity extends TabActivity {

	/**
	 * Created with the instance, before onCreate runs, so the helper already exists for the first
	 * forwarded call.
	 */
	private IdeafriendBaseActivity	mIdeafriendBaseActivity	= new IdeafriendBaseActivity(
																	this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs after super.onCreate, so the framework's setup of the activity is finished
		// before the helper acts on it.
		mIdeafriendBaseActivity.onCreate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIdeafriendBaseActivity.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mIdeafriendBaseActivity.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mIdeafriendBaseActivity.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mIdeafriendBaseActivity.onConfigurationChanged(newConfig);
	}

	/**
	 * Returns the helper typed as its interface; it is the same object for the whole life of the
	 * activity.
	 */
	public IdeafriendBaseInterface getIdeafriendBaseInterface() {
		return mIdeafriendBaseActivity;
	}
}
