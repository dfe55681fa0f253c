/*
 * Reads one installed package's manifest data through PackageManager and answers later membership
 * questions from the cached results. A caller constructs the checker, calls init with a package
 * name, then uses the lookup methods. Those methods read the sets and PackageInfo that init
 * filled, so calling them first gives empty results or, for getMetaData, a null dereference.
 */
package com.lenovo.lenovoabout.update.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import java.util.HashSet;

public class AndroidManifestChecker {
	HashSet<String> mActivities;
	HashSet<String> mReceivers;
	PackageManager mPackageManager;
	PackageInfo mPackageInfo;
	HashSet<String> mPermissions;
	
	public AndroidManifestChecker(Context context) {
		mActivities = new HashSet<String>();
		mPermissions = new HashSet<String>();
		mReceivers = new HashSet<String>();
		mPackageManager = context.getPackageManager();
	}
	
	/**
	 * Requests activities, requested permissions, metadata and receivers in one query. If the
	 * package is missing, the exception is logged and the sets and mPackageInfo keep whatever they
	 * held before. Each set is cleared and refilled only when its array is non-null, so a null
	 * array leaves that set's earlier contents in place.
	 */
	public void init(String packageName) {
		try {
			mPackageInfo = mPackageManager.getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES | PackageManager.GET_PERMISSIONS
							| PackageManager.GET_META_DATA
							| PackageManager.GET_RECEIVERS);
			// The loop body runs exactly once.
			do {
				if (mPackageInfo.activities != null) {
					mActivities.clear();
					for (ActivityInfo activityInfo : mPackageInfo.activities) {
						mActivities.add(activityInfo.name);
					}
				}
				if (mPackageInfo.requestedPermissions != null) {
					mPermissions.clear();
					for (String permission : mPackageInfo.requestedPermissions) {
						mPermissions.add(permission);
					}
				}
				if (mPackageInfo.receivers != null) {
					mReceivers.clear();
					for (ActivityInfo receiverInfo : mPackageInfo.receivers) {
						mReceivers.add(receiverInfo.name);
					}
				}
			} while (false);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Matches on the fully qualified class name that PackageManager reports, such as a name
	 * beginning with the package, not a short ".Main" form.
	 */
	public boolean isActivityExited(String activity) {
		return mActivities.contains(activity);
	}
	
	public boolean isReceiverExited(String receiver) {
		return mReceivers.contains(receiver);
	}
	
	public boolean isPermissionExited(String permission) {
		return mPermissions.contains(permission);
	}
	
	/**
	 * Requires a successful init and an application that declares meta-data; otherwise
	 * applicationInfo.metaData is null. Returns null when the key is absent or its value is not a
	 * string.
	 */
	public String getMetaData(String key) {
		return mPackageInfo.applicationInfo.metaData.getString(key);
	}
}
