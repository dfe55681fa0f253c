/*
 * Wraps the context's PackageManager to look up one installed package, read its label and icon,
 * and list every installed package. Each lookup passes flag 0, so no optional package details are
 * requested.
 */
package com.lenovo.feedback.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.List;

public class PackageUtil {
    public static PackageInfo getInstalledApp(Context context, String packageName) {
        PackageInfo pkgInfo = null;
        // A package that is not installed, or any other failure, is swallowed, and null is
        // returned. Callers must check for null before passing the result to getAppName or
        // getAppIcon, which read its applicationInfo.
        try {
            pkgInfo = getPackageManager(context).getPackageInfo(packageName, 0);
        } catch (Exception e) {
        }
        return pkgInfo;
    }
    public static String getAppName(Context context, PackageInfo pkgInfo) {
        // The label comes back as a CharSequence, so it is converted to a String here.
        return getPackageManager(context).getApplicationLabel(pkgInfo.applicationInfo)
                .toString();
    }
    public static Drawable getAppIcon(Context context, PackageInfo pkgInfo){
        return getPackageManager(context).getApplicationIcon(pkgInfo.applicationInfo);
    }
    public static List<PackageInfo> getAllInstalledApps(Context context){
        return getPackageManager(context).getInstalledPackages(0);
    }

    public static PackageManager getPackageManager(Context context){
        return context.getPackageManager();
    }
}
