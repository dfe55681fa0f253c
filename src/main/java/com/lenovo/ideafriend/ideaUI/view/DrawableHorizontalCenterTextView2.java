/*
 * Draws the left compound drawable, or the right one when there is no left, centred in the view as
 * if text, drawable and padding formed one block. onDraw does not call super.onDraw, so only that
 * drawable is painted here.
 */
package com.lenovo.ideafriend.ideaUI.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class DrawableHorizontalCenterTextView2 extends TextView {

    public DrawableHorizontalCenterTextView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DrawableHorizontalCenterTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableHorizontalCenterTextView2(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            Drawable drawableLeft = drawables[0];
            Drawable drawableRight = drawables[2];
            if (drawableLeft != null || drawableRight != null) {
                // Block width is text, icon and padding, e.g. 120 + 48 + 8 = 176; in a 300-wide
                // view the shift is (300 - 176) / 2 = 62.
                float textWidth = getPaint().measureText(getText().toString());
                int drawablePadding = getCompoundDrawablePadding();
                int drawableWidth = 0;
                int drawableHeight = 0;
                // When both sides are set, the left drawable's size is used.
                if (drawableLeft != null) {
                    drawableWidth = drawableLeft.getIntrinsicWidth();
                    drawableHeight = drawableLeft.getIntrinsicHeight();
                } else if (drawableRight != null) {
                    drawableWidth = drawableRight.getIntrinsicWidth();
                    drawableHeight = drawableRight.getIntrinsicHeight();
                }
                float bodyWidth = textWidth + drawableWidth + drawablePadding;
                float bodyHeight = drawableHeight;
                int nMeasureWidth = this.getMeasuredWidth();
                // Nothing is drawn when the block is at least as wide as the measured width.
                if(bodyWidth < nMeasureWidth){
                    canvas.save();
                    // The drawable paints within its own bounds, which this translation shifts;
                    // the vertical shift centres its intrinsic height.
                    canvas.translate((this.getWidth() - bodyWidth) / 2, (this.getHeight() - bodyHeight) / 2);
                    (drawableLeft != null ? drawableLeft : drawableRight).draw(canvas);
                    canvas.restore();
                }
            }
        }
    }
}
