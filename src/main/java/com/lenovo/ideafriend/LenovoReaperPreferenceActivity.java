/*
 * PreferenceActivity base that, once the permission check passes, applies the shared action bar
 * style and makes the preference list fit system windows. The resume, pause and destroy overrides
 * only call through to the framework.
 */
package com.lenovo.ideafriend;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;

import com.android.contacts.common.activity.RequestPermissionsActivity;
import com.lenovo.ideafriend.utils.ResourceUtils;

import java.lang.ref.WeakReference;


public class LenovoReaperPreferenceActivity extends PreferenceActivity{
    private WeakReference<Activity> mWeaktActivity = null;
    public LenovoReaperPreferenceActivity() {
        super();
        mWeaktActivity = new WeakReference<Activity>(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (RequestPermissionsActivity.startPermissionActivity(this)) {
			 Log.w("Ideafriend", "[onCreate]no permisson,return!");
			return ;
		}	
        ResourceUtils.setActionBarStyle(this);
        // android.R.id.list is the PreferenceActivity list, which exists once super.onCreate has
        // set the content. setFitsSystemWindows(true) lets it pad for the status and navigation
        // bars.
        findViewById(android.R.id.list).setFitsSystemWindows(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
