package com.lenovo.ideafriend.mms.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of the messaging home's tabs: the support ViewPager whose swiping between pages can
 * be turned off (the tabs then change only through the tab bar).
 */
public class ViewPager extends android.support.v4.view.ViewPager {
    private boolean mCanScroll = true;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Off, the pager still changes page through setCurrentItem.
     */
    public void setCanScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting leaves every touch to the page's own views.
        return mCanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false also ignores drags that reach the pager directly.
        return mCanScroll && super.onTouchEvent(ev);
    }
}
