package com.lenovo.ideafriend.ideaUI.slidingMenuFramework;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line text that scrolls (marquee) without having the focus: the call/message labels that
 * SlidingMenu shows beside a row being slid.
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context) {
		super(context);
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** A marquee only runs in a focused TextView, so this one always counts as focused. */
	@Override
	public boolean isFocused() {
		// The marquee also needs single-line text and marquee ellipsizing set on the view; this
		// only supplies the focus.
		return true;
	}
}
