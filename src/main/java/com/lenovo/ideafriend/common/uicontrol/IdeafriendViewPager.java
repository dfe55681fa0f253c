package com.lenovo.ideafriend.common.uicontrol;

import android.content.Context;
import android.util.AttributeSet;

import lenovo.support.v7.view.ViewPager;

/**
 * The app's pager of tab pages, declared in layouts by this name.
 */
public class IdeafriendViewPager extends ViewPager {

    /**
     * Used when the pager is created in code.
     */
    public IdeafriendViewPager(Context context) {
        super(context);
    }

    /**
     * Used when inflated from a layout; the attributes go to ViewPager.
     */
    public IdeafriendViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
