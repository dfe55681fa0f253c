/*
 * Hosts one ContactSmartClearFragment in the activity's content view and passes new intents and
 * activity results on to it. On create it reuses a fragment already registered under TAG, as when
 * the system restores the activity, and otherwise adds a new one.
 */
package com.lenovo.ideafriend.entities.CombineContact;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.lenovo.ideafriend.base.activity.IdeafriendBaseActivity;
import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;

public class ContactSmartClearActivity extends LenovoReaperActivity {

    private static final String TAG = "ContactSmartClearActivity";
    /**
     * Set in onCreate to either the newly added fragment or the one found by tag. It stays null
     * only when getFragmentManager returns null, and then both forwarding callbacks do nothing.
     */
    private ContactSmartClearFragment mContactSmartClearFragment = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The display option is set before super.onCreate runs, so the base activity's setup
        // already sees it.
        getIdeafriendBaseInterface().setDisplayOption(IdeafriendBaseActivity.DISPLAY_IN_MULTI_ACTIVITY, false);
        super.onCreate(savedInstanceState);
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            // Looking the fragment up by TAG first prevents a second copy from being stacked on
            // top of the one the restored activity already holds.
            Fragment fragment = fragmentManager.findFragmentByTag(TAG);
            if (fragment == null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                mContactSmartClearFragment = new ContactSmartClearFragment();
                ft.add(android.R.id.content, mContactSmartClearFragment, TAG);
                ft.commit();
            } else {
                mContactSmartClearFragment = (ContactSmartClearFragment) fragment;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mContactSmartClearFragment != null) {
            mContactSmartClearFragment.onNewIntent(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mContactSmartClearFragment != null) {
            mContactSmartClearFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
