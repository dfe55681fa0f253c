/*
 * Holds one theme's preview drawable, package name and title, plus a used flag, false by default,
 * that ThemeAdapter reads to show the selected marker.
 */
package com.lenovo.ideafriend.mms.lenovo.theme;

import android.graphics.drawable.Drawable;

public class ThemeData {
    public Drawable image;
    public String packageName;
    public CharSequence title;
    public boolean bUsed = false;

    public ThemeData(Drawable d, String pn, CharSequence t) {
        image = d;
        packageName = pn;
        title = t;
    }

    public void setUsed(boolean b) {
        bUsed = b;
    }
}
