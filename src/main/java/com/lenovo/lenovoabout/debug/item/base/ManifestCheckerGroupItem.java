/*
 * Collects manifest problems for one package: the constructor prepares an AndroidManifestChecker
 * for the searched package, and callers then invoke the check methods once per expected activity,
 * receiver, permission or meta-data key. Each check adds an error-level child only when the entry
 * is not found, so a group with no children means every checked entry was present. Checking the
 * same name twice adds a second child if it is missing.
 */
package com.lenovo.lenovoabout.debug.item.base;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.lenovoabout.debug.item.DebugChildItem;
import com.lenovo.lenovoabout.debug.item.DebugGroupItem;
import com.lenovo.lenovoabout.debug.item.DebugItem;
import com.lenovo.lenovoabout.update.base.AndroidManifestChecker;

/**
 * 检查应用 Manifest 声明的条目，缺失的项以错误级别列出
 * 
 */
public class ManifestCheckerGroupItem extends DebugGroupItem
{
    AndroidManifestChecker mAndroidManifestChecker;

    public ManifestCheckerGroupItem(String title, String summary, Context context, String search_package_name)
    {
        super(title, summary);

        mAndroidManifestChecker = new AndroidManifestChecker(context);
        mAndroidManifestChecker.init(search_package_name);
    }

    public void checkActivity(String activity)
    {
        if(!mAndroidManifestChecker.isActivityExited(activity))
        {
            this.add(new DebugChildItem(lastFragment(activity), activity, DebugItem.LEVEL.ERROR));
        }
    }

    public void checkReceiver(String receiver)
    {
        if(!mAndroidManifestChecker.isReceiverExited(receiver))
        {
            this.add(new DebugChildItem(lastFragment(receiver), receiver, DebugItem.LEVEL.ERROR));
        }
    }

    public void checkPermission(String permission)
    {
        if(!mAndroidManifestChecker.isPermissionExited(permission))
        {
            this.add(new DebugChildItem(lastFragment(permission), permission, DebugItem.LEVEL.ERROR));
        }
    }

    public void checkMeta(String meta)
    {
        // Meta-data counts as missing when its value is null or empty, not only when the key is
        // absent.
        if(TextUtils.isEmpty(mAndroidManifestChecker.getMetaData(meta)))
        {
            this.add(new DebugChildItem(lastFragment(meta), meta, DebugItem.LEVEL.ERROR));
        }
    }

    /**
     * Text after the last dot, or the whole name if there is none; "com.example.MainActivity"
     * gives "MainActivity".
     */
    String lastFragment(String name)
    {
        return name.substring(name.lastIndexOf(".") + 1);
    }
}
