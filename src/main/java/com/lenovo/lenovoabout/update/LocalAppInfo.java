/*
 * Collects the label, icon, version and update-service identifiers of an installed package, by
 * default the calling app. The constructor does every lookup eagerly through PackageManager. Any
 * exception is printed and swallowed, which leaves the fields not yet filled at null or 0. app_key
 * and app_channel are filled only when the package declares meta-data.
 */
package com.lenovo.lenovoabout.update;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.lenovo.lenovoabout.api.AboutConfig;

public class LocalAppInfo {
    private Context mContext;
    public String app_name;
    public String package_name;
    public int version_code;
    public String version_name;
    public int app_icon;
    public String app_key;
    public String app_channel;
    private PackageManager mPackageManager;
    private ApplicationInfo mApplicationInfo;

    public LocalAppInfo(Context context) {
        this(context, context.getPackageName());
    }

    public Drawable loadIcon() {
        return mApplicationInfo.loadIcon(mPackageManager);
    }

    /**
     * Throws NameNotFoundException when package_name is not installed.
     */
    public Resources getResources() throws PackageManager.NameNotFoundException {
        return mPackageManager.getResourcesForApplication(package_name);
    }

    public LocalAppInfo(Context context, String package_name) {
        mContext = context;
        this.package_name = package_name;
        // Built from the same context, used only to read the configured channel below.
        AboutConfig aboutConfig = new AboutConfig(mContext);

        mPackageManager = mContext.getPackageManager();
        try {
            PackageInfo packageInfo = mPackageManager.getPackageInfo(package_name, 0);
            mApplicationInfo  = mPackageManager.getApplicationInfo(package_name, PackageManager.GET_META_DATA);
            version_code = packageInfo.versionCode;
            version_name = packageInfo.versionName;
            // Concatenating with an empty string turns the CharSequence label into a String.
            app_name = "" + mApplicationInfo.loadLabel(mPackageManager);
            app_icon = mApplicationInfo.icon;

            if (mApplicationInfo != null && mApplicationInfo.metaData != null) {
                app_key = mApplicationInfo.metaData.getString("SUS_APPKEY");
                app_channel = aboutConfig.getChannel();
                // Channel resolution falls through three sources. With config channel "abc", the
                // meta-data key built by prefixing "abc" is tried first, then SUS_CHANNEL, then
                // the device model with spaces turned into underscores, so "Tab 2" becomes
                // "Tab_2".
                if(!TextUtils.isEmpty(app_channel)){
                    app_channel = mApplicationInfo.metaData.getString("Lenovo_" + app_channel);
                }
                if (TextUtils.isEmpty(app_channel)) {
                    app_channel = mApplicationInfo.metaData.getString("SUS_CHANNEL");
                }
                if (TextUtils.isEmpty(app_channel)) {
                    app_channel = Build.MODEL.replaceAll(" ", "_");
                }
            }
        } catch (Exception e) {
           e.printStackTrace();
        }

    }
}
