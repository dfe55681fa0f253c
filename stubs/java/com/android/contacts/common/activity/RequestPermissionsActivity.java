package com.android.contacts.common.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * Stand-in for AOSP's contacts-common RequestPermissionsActivity: the check the app's base
 * activities make before their setup. The app targets API 22, so its permissions are granted at
 * install and there is no request screen: a missing permission finishes the activity.
 */
public class RequestPermissionsActivity {
    private static final String[] REQUIRED_PERMISSIONS = new String[] {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_PHONE_STATE,
    };

    /** Returns true (and finishes the activity) when a required permission is missing. */
    public static boolean startPermissionActivity(Activity activity) {
        for (String permission : REQUIRED_PERMISSIONS) {
            if (activity.checkPermission(permission, Process.myPid(), Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                // Unlike AOSP's RequestPermissionsActivity, which first starts its permission
                // request screen, this stub only finishes.
                activity.finish();
                return true;
            }
        }
        return false;
    }
}
