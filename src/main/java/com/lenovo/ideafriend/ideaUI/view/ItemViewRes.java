/*
 * Public-field description of a list item: an icon and title given by resource id or as a Drawable
 * and string, plus a description, a callback, and switch, enable, update and right-side type
 * settings.
 */
package com.lenovo.ideafriend.ideaUI.view;

import android.graphics.drawable.Drawable;

public class ItemViewRes {
    public static final int RIGHT_TYPE_IMAGE = 1001;
    public static final int RIGHT_TYPE_SWITCH = 1002;

    public int iconId;
    public int titleId;
    
    // If the icon is dynamic, set this Drawable
    public Drawable icon;

    public String title;
    public String description;
    public ItemCallback itemcallback;
    public boolean switchOnOff;
    public boolean enable;
    public boolean update;
    public int rightIconType;
    public int type;

    /**
     * Only this constructor sets enable to true; the other two leave it false and leave the fields
     * they don't set at Java defaults.
     */
    public ItemViewRes () {
        this.title = null;
        this.description = null;
        this.icon = null;
        this.itemcallback = null;
        this.titleId = 0;
        this.iconId = 0;
        this.update=false;
        this.enable = true;
    }

    public ItemViewRes (int id, int title) {
        this.iconId = id;
        this.titleId = title;
    }
    
    public ItemViewRes (Drawable icon, String title) {
        this.icon = icon;
        this.title = title;
    }
}
