/*
 * Combines the static fields of android.os.Build and Build.VERSION into one system-information
 * group by merging two StaticClassGroupItem instances.
 */
package com.lenovo.lenovoabout.debug.item.base;

import android.os.Build;

import com.lenovo.lenovoabout.debug.item.DebugGroupItem;

/**
 * 系统信息
 */
public class SystemInfoGroupItem extends DebugGroupItem
{
    public SystemInfoGroupItem()
    {
        super("系统信息", "系统相关的信息");
        this.merge(new StaticClassGroupItem(Build.class));
        this.merge(new StaticClassGroupItem(Build.VERSION.class));
    }
}
