/*
 * Holds one theme's preview image, display title and package name, plus whether it is the theme
 * currently in use.
 */
package com.lenovo.ideafriend.theme;

import android.graphics.drawable.Drawable;

public class ThemeData {
    public Drawable image;

    public CharSequence title;

    public String packageName;

    public boolean bUsed = false;

    ThemeData(Drawable d, String str, CharSequence cs) {
        image = d;
        packageName = str;
        title = cs;
    }

    public void setUsed(boolean b) {
        this.bUsed = b;
    }
}
