/*
 * Looks up installed packages and their user-visible labels through the context's PackageManager.
 */
package com.lenovo.imclientlib.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ActivityUtil {

    public static PackageInfo getInstalledApp(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            // Any lookup failure, such as a package that is not installed, is swallowed and yields
            // null.
            packageInfo = getPackageManager(context)
                            .getPackageInfo(packageName, 0);
        } catch (Exception e) {
        }
        return packageInfo;
    }
    
    
	  
	public static String getAppName(Context context, PackageInfo info) {
		// No guard here: info must be non-null and carry an applicationInfo.
		String name =  getPackageManager(context).getApplicationLabel(info.applicationInfo).toString() ;
		return name;
	}
	
	public static String getAppName(Context context, String packageName) {
		String name = null;
		try {
			// For a package that is not installed, getInstalledApp returns null and the inner call
			// throws; the catch turns that into a null name.
			name = getAppName(context, getInstalledApp(context, packageName));
		} catch (Exception e) {
		}
		return name;
	}
    public static PackageManager getPackageManager(Context context){
		return context.getPackageManager();
    }
}
