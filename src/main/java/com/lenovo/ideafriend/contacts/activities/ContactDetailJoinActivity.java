/*
 * Hosts one join fragment in the activity's content area and forwards activity results to it. On
 * create, a fragment already registered under TAG is reused instead of adding a second copy. The
 * display option is set before super.onCreate, so it is in place when the base onCreate runs.
 */
package com.lenovo.ideafriend.contacts.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.lenovo.ideafriend.base.activity.IdeafriendBaseActivity;
import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;
import com.lenovo.ideafriend.contacts.detail.LenovoContactDetailJoinFragment;

public class ContactDetailJoinActivity extends LenovoReaperActivity {

	private static final String TAG = "ContactDetailJoinActivity";

	private LenovoContactDetailJoinFragment mContactDetailJoinFragment = null;

	@Override
	public void onCreate(Bundle savedState) {
		getIdeafriendBaseInterface().setDisplayOption(IdeafriendBaseActivity.DISPLAY_IN_MULTI_ACTIVITY, false);
		super.onCreate(null);
		final FragmentManager fragmentManager = getFragmentManager();
		if (fragmentManager != null) {
			// A non-null result is cast and kept. A null result means a new fragment is added to
			// android.R.id.content under TAG, so later lookups by TAG find it.
			Fragment fragment = fragmentManager.findFragmentByTag(TAG);
			if (fragment == null) {
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				mContactDetailJoinFragment = new LenovoContactDetailJoinFragment();
				transaction.add(android.R.id.content, mContactDetailJoinFragment, TAG);
				transaction.commit();
			} else {
				mContactDetailJoinFragment = (LenovoContactDetailJoinFragment) fragment;
			}
		}
	}

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The field stays null when getFragmentManager returned null in onCreate. In that case
        // only the base class sees the result.
        if (mContactDetailJoinFragment != null) {
            mContactDetailJoinFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
