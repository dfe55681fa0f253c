package com.lenovo.ideafriend.ideaUI.slidingMenuFramework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Left-hand panel of the three-page sliding layout (SlidingPage): it lies under the
 * RightViewGroup and holds the activity's own content (SlidingPage.attachToActivity). Its content
 * is as wide as the part the right panel leaves uncovered (RightViewGroup.getWidthOfLeftView),
 * and it draws the shadow along the right panel's left edge.
 */
public class LeftViewGroup extends ViewGroup {

	private RightViewGroup mRightViewGroup;
	private Drawable mShadowDrawable;
	private int mShadowWidth;

	public LeftViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRightViewGroupInLeftViewGroup(RightViewGroup m) {
		mRightViewGroup = m;
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getContext().getResources().getDrawable(resId);
		invalidate();
	}

	/** Width of the shadow in dp. */
	public void setShadowWidth(int width) {
		// Converts dp to pixels: 8 dp at density 2.0 gives 16 px.
		mShadowWidth = (int) (width * getContext().getResources().getDisplayMetrics().density);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		// Until the right panel is set, the content takes the full width of this view.
		int contentWidth = mRightViewGroup != null ? mRightViewGroup.getWidthOfLeftView() : width;
		// A non-negative child size gives an EXACTLY spec, so every child is exactly contentWidth
		// wide.
		int childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, 0, contentWidth);
		int childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, 0, height);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthMeasureSpec, childHeightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children are pinned to the left edge; anything past the content width lies under the
			// right panel.
			child.layout(0, 0, child.getMeasuredWidth(), b - t);
		}
	}

	/**
	 * Draws the shadow on the right panel's canvas (RightViewGroup.dispatchDraw), just left of its
	 * content, which starts at x = 0 of that canvas.
	 */
	public void drawShadow(Canvas canvas) {
		// Nothing is drawn until both a drawable and a positive width are set.
		if (mShadowDrawable == null || mShadowWidth <= 0) {
			return;
		}
		// The bounds end at x = 0, so the shadow sits just left of the right panel's content.
		mShadowDrawable.setBounds(-mShadowWidth, 0, 0, getHeight());
		mShadowDrawable.draw(canvas);
	}
}
