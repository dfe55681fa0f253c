/*
 * Lifecycle helper that an Activity constructs with itself and then forwards its callbacks to.
 * Lifecycle calls go to LenovoReaperApi. While a non-floating action mode is open, the status bar
 * and action bar background take the seleted_all_statusbar color, and they switch to
 * action_mode_statusbar when it ends. With a null activity, every call except onDestroy does
 * nothing.
 */
package com.lenovo.ideafriend;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.ActionMode;

public class IdeafriendBaseActivity implements IdeafriendBaseInterface {
    private final Activity mActivity;
    public IdeafriendBaseActivity(Activity activity) {
        mActivity = activity;
    }
    public void onCreate() {
        if (mActivity != null) {
            LenovoReaperApi.initialize(mActivity);
        }
    }
    public void onResume() {
        if (mActivity != null) {
            LenovoReaperApi.trackResume(mActivity);
        }
    }
    public void onPause() {
        if (mActivity != null) {
            LenovoReaperApi.trackPause(mActivity);
        }
    }
    public void onDestroy() {
            // This runs before the null check, so unInitialize is called even when no activity was
            // given.
            LenovoReaperApi.unInitialize();
        if(mActivity == null) {
               return;
        }
    }
    public void onConfigurationChanged(Configuration newConfig) {
        if(mActivity == null) {
               return;
        }

    }

    public void onActionModeStarted(ActionMode mode) {
        if(null != mActivity && !isFloatingActionMode(mode)){
          // setStatusBarColor is a Window method from API 21. The action bar is recolored only if
          // the activity has one.
          mActivity.getWindow().setStatusBarColor(mActivity.getResources().getColor(R.color.seleted_all_statusbar));
          if (mActivity.getActionBar() != null) {
            mActivity.getActionBar().setBackgroundDrawable(new ColorDrawable(mActivity.getResources().getColor(R.color.seleted_all_statusbar)));
          }
        }
    }

    /**
     * Floating modes (text-selection toolbars) exist from API 23. Below that, or for a null mode,
     * the mode counts as non-floating and is recolored.
     */
    private boolean isFloatingActionMode(ActionMode mode) {
        if(mode!= null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return mode.getType() == ActionMode.TYPE_FLOATING;
        }
        return false;
    }

    public void onActionModeFinished(ActionMode mode) {
        if(null != mActivity && !isFloatingActionMode(mode)){
          mActivity.getWindow().setStatusBarColor(mActivity.getResources().getColor(R.color.action_mode_statusbar));
          if (mActivity.getActionBar() != null) {
            mActivity.getActionBar().setBackgroundDrawable(new ColorDrawable(mActivity.getResources().getColor(R.color.action_mode_statusbar)));
          }
        }
    }
}
