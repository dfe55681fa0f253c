package com.lenovo.ideafriend.ideaUI.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Draws the left (or else the right) compound drawable and the text as one block centred
 * horizontally. The view keeps left gravity; the canvas is shifted by half the free width before
 * the normal drawing. Unlike DrawableHorizontalCenterTextView2 the text is drawn.
 */
public class DrawableHorizontalCenterTextView extends TextView {

    public DrawableHorizontalCenterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DrawableHorizontalCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableHorizontalCenterTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        // The left drawable wins; the right one is used only when there is no left one. Top and
        // bottom drawables are ignored.
        Drawable drawable = drawables[0] != null ? drawables[0] : drawables[2];
        if (drawable != null) {
            // The text is measured as one line over its full length.
            float textWidth = getPaint().measureText(getText().toString());
            float bodyWidth = textWidth + drawable.getIntrinsicWidth() + getCompoundDrawablePadding()
                    + getPaddingLeft() + getPaddingRight();
            // Content wider than the view is drawn from the left edge as usual.
            if (bodyWidth < getWidth()) {
                // save and restore keep the shift from staying on the canvas for later drawing.
                canvas.save();
                // For example, with width 400 and bodyWidth 200 the shift is 100, so the block
                // spans 100..300.
                canvas.translate((getWidth() - bodyWidth) / 2, 0);
                super.onDraw(canvas);
                canvas.restore();
                return;
            }
        }
        super.onDraw(canvas);
    }
}
