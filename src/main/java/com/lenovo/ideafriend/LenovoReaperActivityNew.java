/*
 * Plain activity that forwards its lifecycle and action mode callbacks to an
 * IdeafriendBaseActivity helper built in the constructor. Each override first calls the framework
 * method, then the helper's method of the same name. onCreate runs the permission check before
 * super.onCreate, and skips the helper when the permission activity is started.
 */
package com.lenovo.ideafriend;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;

import com.android.contacts.common.activity.RequestPermissionsActivity;

public class LenovoReaperActivityNew extends Activity {
    private IdeafriendBaseActivity mIdeafriendBaseActivity;

    public LenovoReaperActivityNew() {
        // Created here rather than in onCreate, so every forwarding callback can reach the helper
        // from the first lifecycle call on.
        mIdeafriendBaseActivity = new IdeafriendBaseActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The check runs before super.onCreate, unlike the sibling activities that call super
        // first.
        if (RequestPermissionsActivity.startPermissionActivity(this)) {
            Log.w("Ideafriend", "[onCreate]no permisson,return!");
            // super.onCreate must still be called on this branch, or the framework throws
            // SuperNotCalledException.
            super.onCreate(savedInstanceState);
            return;
        }
        super.onCreate(savedInstanceState);
        if(mIdeafriendBaseActivity != null){
            mIdeafriendBaseActivity.onCreate();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mIdeafriendBaseActivity != null){
            mIdeafriendBaseActivity.onResume();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mIdeafriendBaseActivity != null){
            mIdeafriendBaseActivity.onPause();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mIdeafriendBaseActivity != null){
            mIdeafriendBaseActivity.onDestroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(mIdeafriendBaseActivity != null){
            mIdeafriendBaseActivity.onConfigurationChanged(newConfig);
        }

    }

    /**
     * Action mode start and finish are also forwarded, so the helper sees when a contextual action
     * bar opens and closes.
     */
    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        if(mIdeafriendBaseActivity != null){
            mIdeafriendBaseActivity.onActionModeStarted(mode);
        }
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        if(mIdeafriendBaseActivity != null){
            mIdeafriendBaseActivity.onActionModeFinished(mode);
        }
    }
}
