package com.lenovo.ideafriend.mms.lenovo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * TwinsLinearLayout, use to arrange two groups of View, these child View
 * combined to full-percent with little space.
 * 
 * If any one, not equals case,
 * priority ensure the width or height of fixed half-percent width or
 * height child, 
 * instead of decrease width or height of the wrap content
 * child.
 */
public class TwinsLinearLayout extends LinearLayout {

	/**
	 * Constructor
	 */
	public TwinsLinearLayout(Context context) {
		super(context);
	}

	/**
	 * Constructor
	 */
	public TwinsLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Constructor
	 */
	public TwinsLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only two children are allowed, Override addView to add only two child Views
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Only two children are allowed, because onMeasure splits the space between exactly the
		// first and second child.
		if (getChildCount() >= 2) {
			throw new IllegalArgumentException("only two childs allowed!");
		}
		super.addView(child, index, params);
	}

	/**
	 * Only two children are allowed, Override addViewInLayout to add only two child
	 * Views
	 */
	@Override
	protected boolean addViewInLayout(View child, int index,
			ViewGroup.LayoutParams params, boolean preventRequestLayout) {
		if (getChildCount() >= 2) {
			throw new IllegalArgumentException("only two childs allowed!");
		}
		return super.addViewInLayout(child, index, params, preventRequestLayout);
	}

	/**
	 * Override this method to re-measure fixed half-percent width or height
	 * child width or height case the non-equal-width or height children case.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Measures normally first, and re-measures only when there are exactly two children whose
		// total size reaches the content area.
		if (getOrientation() == HORIZONTAL && getChildCount() == 2) {
			final int frameWidth = getMeasuredWidth() - getPaddingLeft()
					- getPaddingRight();
			final View child1 = getChildAt(0);
			final View child2 = getChildAt(1);
			// The second child gets at most half the width and the first child takes the rest
			// exactly, e.g. frameWidth 300 with child2 wanting 200 gives child2 150 and child1
			// 150.
			if (child1.getMeasuredWidth() + child2.getMeasuredWidth() >= frameWidth) {
				// more than available width, re-adjust child width
				final int width2 = MeasureSpec.makeMeasureSpec(frameWidth / 2,
						MeasureSpec.AT_MOST);
				// The second child must be measured before the first, because the first child's
				// exact width is derived from the second's measured width.
				child2.measure(width2, heightMeasureSpec);
				final int width1 = MeasureSpec.makeMeasureSpec(frameWidth
						- child2.getMeasuredWidth(), MeasureSpec.EXACTLY);
				child1.measure(width1, heightMeasureSpec);
				final int measuredHeight = getPaddingTop() + getPaddingBottom()
						+ Math.max(child1.getMeasuredHeight(), child2.getMeasuredHeight());
				// Height is recomputed from the taller child plus vertical padding, while width is
				// taken as the spec size.
				setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), measuredHeight);
			}
		} else if (getOrientation() == VERTICAL && getChildCount() == 2) {
			final int frameHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
			final View child1 = getChildAt(0);
			final View child2 = getChildAt(1);
			// Same split on the vertical axis: the second child gets at most half the height and
			// the first child fills the remainder.
			if (child1.getMeasuredHeight() + child2.getMeasuredHeight() >= frameHeight) {
				// more than available height, re-adjust child height
				final int height2 = MeasureSpec.makeMeasureSpec(frameHeight / 2,
						MeasureSpec.AT_MOST);
				child2.measure(widthMeasureSpec, height2);
				final int height1 = MeasureSpec.makeMeasureSpec(frameHeight
						- child2.getMeasuredHeight(), MeasureSpec.EXACTLY);
				child1.measure(widthMeasureSpec, height1);
				final int measuredWidth = getPaddingLeft() + getPaddingRight()
						+ Math.max(child1.getMeasuredWidth(), child2.getMeasuredWidth());
				// Width is recomputed from the wider child plus horizontal padding, while height
				// is taken as the spec size.
				setMeasuredDimension(measuredWidth, MeasureSpec.getSize(heightMeasureSpec));
			}
		}
	}
}
