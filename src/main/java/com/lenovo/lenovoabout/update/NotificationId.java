/*
 * Lazily created, process-wide registry that gives each package name a base id, starting at
 * ID_FIRST and stepping by 2. New-version notifications use the base and progress notifications
 * use base+1. Either getter allocates the base on first sight, so package A gets 7800/7801 and a
 * later package B gets 7802/7803.
 */
package com.lenovo.lenovoabout.update;

import java.util.HashMap;

public class NotificationId {
    private static NotificationId sInstance;
    HashMap<String, Integer> mPackageNameToIdMap = new HashMap<String, Integer>();
    int mNextId = NotificationHelper.ID_FIRST;


    public static NotificationId getInstance() {
        if (sInstance == null) {
            sInstance = new NotificationId();
        }
        return sInstance;
    }

    private NotificationId() {
    }

    public int getNewVersionNotificationId(String package_name) {
        Integer new_version_id = mPackageNameToIdMap.get(package_name);
        if (new_version_id == null) {
            new_version_id = mNextId;
            mPackageNameToIdMap.put(package_name, new_version_id);
            // Stepping by 2 keeps base+1 free for this package's progress id.
            mNextId += 2;
        }
        return new_version_id;
    }

    public int getDownloadProgressNotificationId(String package_name) {
        Integer new_version_id = mPackageNameToIdMap.get(package_name);
        if (new_version_id == null) {
            new_version_id = mNextId;
            mPackageNameToIdMap.put(package_name, new_version_id);
            mNextId += 2;
        }
        return new_version_id + 1;
    }
}
