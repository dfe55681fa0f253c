/*
 * Base activity that applies the shared action bar style in onCreate, but only after the runtime
 * permission check passes.
 */
package com.lenovo.ideafriend;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.android.contacts.common.activity.RequestPermissionsActivity;
import com.lenovo.ideafriend.utils.ResourceUtils;


public class IdeafriendStyleBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the permission activity is started, return early, so the action bar style is never
        // applied in that case.
        if (RequestPermissionsActivity.startPermissionActivity(this)) {
			 Log.w("Ideafriend", "[onCreate]no permisson,return!");
			return;
		}
        ResourceUtils.setActionBarStyle(this);
    }

}
