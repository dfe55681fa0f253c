/*
 * Reads one installed package's details through PackageManager and turns them into a debug group:
 * its label, version code and version name, each manifest meta-data entry, then every declared
 * activity, requested permission and broadcast receiver as one child each. All the work happens in
 * the constructor, so the group is a snapshot taken at construction time; the one-argument
 * constructor inspects the calling app itself. A failure in the lookup, for example an unknown
 * package name, is caught silently and leaves the group with whatever children were added before
 * it.
 */
package com.lenovo.lenovoabout.debug.item.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lenovo.lenovoabout.debug.item.DebugGroupItem;

import java.util.Set;

/**
 * 获取本地的应用信息的条目
 * 
 */
public class LocalAppInfoGroupItem extends DebugGroupItem
{
    Context mContext;
    PackageManager mPackageManager;

    public LocalAppInfoGroupItem(Context context)
    {
        this(context, context.getPackageName());
    }

	@SuppressWarnings("deprecation")
    public LocalAppInfoGroupItem(Context context, String package_name)
    {
        super("本地应用程序", "应用程序相关信息");

        mContext = context;

        mPackageManager = context.getPackageManager();

        try
        {
            // These flags ask for activities, receivers and requested permissions, which are
            // otherwise left null in the PackageInfo; meta-data is read from ApplicationInfo
            // below.
            PackageInfo p = mPackageManager.getPackageInfo(package_name, 
				PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS
				| PackageManager.GET_PERMISSIONS | PackageManager.GET_META_DATA);

			ApplicationInfo applicationInfo = mPackageManager.getApplicationInfo(package_name, PackageManager.GET_META_DATA);
			String name = applicationInfo.loadLabel(mPackageManager) + "";
			// The title passed to super is replaced with the app label, so a label "Notes" gives
			// the title "Notes-应用信息".
			this.title = name + "-应用信息";

            this.addNormalChildItem("Name", name);
            this.addNormalChildItem("VERSION_CODE", p.versionCode + "");
            this.addNormalChildItem("VERSION_NAME", p.versionName);
            
            // MetaData
            if (applicationInfo.metaData != null)
            {
				Set<String> keys = applicationInfo.metaData.keySet();
				for (String k : keys) {
				    // Bundle.getString yields null for values that are not strings, such as
				    // integers, and the concatenation then shows them as "null".
				    this.addNormalChildItem("metaData." + k,  applicationInfo.metaData.getString(k) + "");
				}
            }

            // activities
            if(p.activities != null)
            {
                for (ActivityInfo info : p.activities)
                {
                	// The child title is the simple class name and the summary is the fully
                	// qualified name.
                	this.addNormalChildItem(lastFragment(info.name), info.name);
                }
            }

            // permissions
            if(p.requestedPermissions != null)
            {
                for (String permissions : p.requestedPermissions)
                {
                    this.addNormalChildItem(lastFragment(permissions), permissions);
                }
            }
            
            // receivers
            if(p.receivers != null)
            {
                for (ActivityInfo info : p.receivers)
                {
                	this.addNormalChildItem(lastFragment(info.name), info.name);
                }
            }
        }
        catch (Exception e)
        {
        }    
    }
    
    /**
     * Returns the text after the last dot, or the whole string when it has no dot, because
     * lastIndexOf gives -1 and the substring then starts at 0; "android.permission.CAMERA" gives
     * "CAMERA".
     */
    String lastFragment(String name)
    {
    	return name.substring(name.lastIndexOf(".") + 1);
    }
}
