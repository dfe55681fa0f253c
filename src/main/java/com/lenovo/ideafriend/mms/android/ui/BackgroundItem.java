package com.lenovo.ideafriend.mms.android.ui;

import android.graphics.drawable.Drawable;

/**
 * One built-in chat background offered by SelectBgFromDefaultActivity: its picture and its label.
 */
public class BackgroundItem {
    private final Drawable mDrawable;
    private final String mLabel;

    public BackgroundItem(Drawable drawable, String label) {
        mDrawable = drawable;
        mLabel = label;
    }

    public Drawable getDrawable() {
        return mDrawable;
    }

    public String getLabel() {
        return mLabel;
    }
}
