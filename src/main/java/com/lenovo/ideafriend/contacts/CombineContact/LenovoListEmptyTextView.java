/*
 * An empty-state text view that keeps its text near the vertical middle of the screen by setting
 * its own top padding after each layout while visible, and after configuration changes. Touches go
 * to the list held in mListView when one is set, made visible first; otherwise the text view
 * handles them itself.
 */
package com.lenovo.ideafriend.contacts.CombineContact;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

public class LenovoListEmptyTextView extends TextView {

	private ListView mListView;

	public LenovoListEmptyTextView(Context context) {
		super(context);
	}

	public LenovoListEmptyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean onTouchEvent(MotionEvent event) {

		boolean result = false;
		if (null != mListView) {
			if (mListView.getVisibility() != View.VISIBLE) {
				mListView.setVisibility(View.VISIBLE);
			}
			result = mListView.onTouchEvent(event);
		} else {
			result = super.onTouchEvent(event);
		}

		return result;
	};

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
	}

	private int mScreenHeight = 0;
	private int mFontHeight = 0;

	/**
	 * Padding is half the screen height minus the view's top in the window: with a 1920-pixel
	 * screen and the view at y=300, it is 660. If the view starts at or below the middle, one text
	 * line is centered in the measured height instead, e.g. (500 - 62) / 2 = 219.
	 */
	public void setMiddleInScreen() {
		if (0 == mScreenHeight) {
			mScreenHeight = getResources().getDisplayMetrics().heightPixels;
		}

		int[] vwLoc = new int[2];
		this.getLocationInWindow(vwLoc);

		int padding = mScreenHeight / 2 - vwLoc[1];
		if (padding <= 0) {
			if (0 == mFontHeight) {
				int fontSize = getResources().getDimensionPixelSize(
						R.dimen.list_empty_text_size);
				mFontHeight = getFontHeight(fontSize);
			}

			padding = (getMeasuredHeight() - mFontHeight) / 2;
		}
		this.setPadding(0, padding, 0, 0);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Zeroing the cached height forces a fresh read, since rotation changes heightPixels.
		mScreenHeight = 0;
		setMiddleInScreen();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (this.getVisibility() == View.VISIBLE) {
			setMiddleInScreen();
		}
	}

	public int getFontHeight(float fontSize) {
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		// ascent is negative, so descent minus ascent is the full line height, rounded up, plus 2
		// pixels.
		return (int) Math.ceil(paint.descent() - paint.ascent()) + 2;
	}
}
