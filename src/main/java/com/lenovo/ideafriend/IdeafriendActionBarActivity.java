/*
 * On create, an activity whose RequestPermissionsActivity.startPermissionActivity call returns
 * true logs and returns early; otherwise ResourceUtils applies the action bar style.
 */
package com.lenovo.ideafriend;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.android.contacts.common.activity.RequestPermissionsActivity;
import com.lenovo.ideafriend.utils.ResourceUtils;

public class IdeafriendActionBarActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (RequestPermissionsActivity.startPermissionActivity(this)) {
            Log.w("Ideafriend","[onCreate]no permisson,return!");
            return;
        }
        ResourceUtils.setActionBarStyle(this);
    }

}
