/*
 * Dumps every entry of one named private SharedPreferences file into a debug group at
 * construction, one child per key with the value's string form as summary, so later changes to the
 * file are not shown.
 */
package com.lenovo.lenovoabout.debug.item.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.lenovoabout.debug.item.DebugGroupItem;

import java.util.Map;
import java.util.Set;

public class PreferenceGroupItem extends DebugGroupItem
{
    SharedPreferences mSharedPreferences;

    public PreferenceGroupItem(Context context, String preferences_name)
    {
        super("Preference-" + preferences_name, "Preference 配置信息");

        mSharedPreferences = context.getSharedPreferences(preferences_name, Context.MODE_PRIVATE);

        Map<String, ?> all = mSharedPreferences.getAll();

        Set<String> keys = all.keySet();
        for (String k : keys)
        {
            Object value = all.get(k);
            this.addNormalChildItem(k, value.toString());
        }
    }
}
