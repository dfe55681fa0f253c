/*
 * Base activity that forwards create, resume, pause, destroy and configuration-change callbacks to
 * an IdeafriendBaseActivity helper bound to this instance. Each callback calls the superclass
 * first and the helper second. The helper is exposed as IdeafriendBaseInterface.
 */
package com.lenovo.ideafriend.base.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

public abstract class LenovoReaperActivity extends Activity {

	/**
	 * Built during field initialization, before onCreate runs, with this activity. It is never
	 * reassigned in this class.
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
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Configuration changes reach the helper only when the manifest entry lets the activity
        // handle them itself instead of being recreated.
        super.onConfigurationChanged(newConfig);
        if (mIdeafriendBaseActivity != null) {
            mIdeafriendBaseActivity.onConfigurationChanged(newConfig);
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
