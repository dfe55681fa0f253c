/*
 * Extends ScrollView with a touch switch, mCanTouch, that starts off. While it is off, the view
 * neither intercepts nor consumes touch events. Its saved state then records scroll position 0,
 * and focus requests go to ScrollView. setCanTouch turns normal scrolling behaviour back on.
 */
package com.lenovo.ideafriend.discovery.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class TouchlessScrollView extends ScrollView {
	private boolean mCanTouch = false;
	
	public TouchlessScrollView(Context context) {
		this(context, null);
	}

	public TouchlessScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TouchlessScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		if(mCanTouch){
			return super.onSaveInstanceState();
		}else{
			// The scroll offset is zeroed only while the superclass writes its state, then
			// restored, so the live position is unchanged but the saved state holds 0.
			int scrollY = getScrollY();
			setScrollY(0);
			Parcelable p = super.onSaveInstanceState();
			setScrollY(scrollY);
			return p;
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false while touch is off lets child views keep receiving the gesture instead
		// of the scroll view taking it over.
		return mCanTouch ? super.onInterceptTouchEvent(ev) : false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mCanTouch ? super.onTouchEvent(ev) : false;
	}

	
	public void setCanTouch(boolean b){
		mCanTouch = b;
	}
	

	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		return mCanTouch ? true : super.requestFocus(direction, previouslyFocusedRect);
	}
	

}
