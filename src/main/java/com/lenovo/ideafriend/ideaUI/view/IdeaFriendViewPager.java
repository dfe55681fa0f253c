/*
 * ViewPager subclass that only passes on its two constructors, one for code and one for layout
 * inflation, and adds no behaviour.
 */
package com.lenovo.ideafriend.ideaUI.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class IdeaFriendViewPager extends ViewPager {

    public IdeaFriendViewPager(Context context) { // java
        super(context);

    }

    public IdeaFriendViewPager(Context context, AttributeSet attrs) { // xml
        super(context, attrs);
    }

}
