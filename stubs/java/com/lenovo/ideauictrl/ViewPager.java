package com.lenovo.ideauictrl;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the maker's older UI control library (com.lenovo.ideauictrl) ViewPager: hands on to
 * support-v4's ViewPager, which does the paging.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
