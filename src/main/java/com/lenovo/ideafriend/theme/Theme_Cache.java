/*
 * Caches the theme's search highlight color after its first lookup. The color is read from
 * textColorHighlight, with the app's theme_highlight color as the fallback.
 */
package com.lenovo.ideafriend.theme;

import android.content.Context;
import android.content.res.TypedArray;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.ContactsApplication;

public class Theme_Cache {
    private static int sSearchHighLight = 0;
    
    public static int getSearchHighLight() {
        // Zero marks the color as not yet cached, so a resolved color of 0 is looked up again on
        // every call.
        if(sSearchHighLight == 0) {
            Context context = ContactsApplication.getInstance();
            TypedArray a = context.getTheme().obtainStyledAttributes(new int [] { android.R.attr.textColorHighlight });
            int color = a.getColor(0, context.getResources().getColor(R.color.theme_highlight));
            a.recycle();
            return sSearchHighLight = color;
        }
        return sSearchHighLight;
    }
}
