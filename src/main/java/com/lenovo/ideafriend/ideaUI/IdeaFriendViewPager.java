/*
 * Subclasses the library ViewPager, adding only the constructor used when inflating from layout
 * attributes.
 */
package com.lenovo.ideafriend.ideaUI;

import android.content.Context;
import android.util.AttributeSet;

import com.lenovo.ideauictrl.ViewPager;

public class IdeaFriendViewPager extends ViewPager{

	public IdeaFriendViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
}
