/*
 * Stretches its edit text child so the children fill the height this layout measured for itself.
 * After the normal pass it subtracts the padding and each visible child's height and vertical
 * margins, and gives the leftover to the edit text as extra minimum height.
 */
package com.lenovo.ideafriend.mms.lenovo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

public class ComposeBottomLayout extends LinearLayout {
    private int mEditTextMinHeight = 0;

    public ComposeBottomLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ComposeBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComposeBottomLayout(Context context) {
        super(context);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int totalHeight = 0;
        EditText et = null;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                et = (EditText) child;
            }
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams(); 
            totalHeight = totalHeight + child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        
        // Let the edit text grow to fill the space left over by the children
        int diff = getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - totalHeight;
        
        // Example: height 200, padding 10 and 10, and children totalling 120 give a diff of 60, so
        // an edit text measured at 48 gets a minimum of 108. No leftover yields 0, which keeps the
        // old minimum.
        int newMinHeight = (diff > 0 && et != null) ? (diff + et.getMeasuredHeight()) : 0;
        // Skipping an unchanged value avoids calling setMinHeight again on every pass.
        if (newMinHeight > 0 && mEditTextMinHeight != newMinHeight && et != null) {
            mEditTextMinHeight = newMinHeight;
            et.setMinHeight(mEditTextMinHeight);
        }
    }

}
