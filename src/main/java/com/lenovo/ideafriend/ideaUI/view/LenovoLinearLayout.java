package com.lenovo.ideafriend.ideaUI.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * When calling requestLayout is invoked, its parent layout will be requested Layout. for example, if all its child view 
 * are gone ,it will cause its parent layout getting request layout event. In order to reduce request layout event to its
 *  parent layout. LenovoLinearLayout is designed for this purpose.
 */
public class LenovoLinearLayout extends LinearLayout {

    private boolean mIsNeedRequestParentLayout = false;
    
    public LenovoLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        
    }

    public void setNeedRequestParentLayout(boolean isNeed) {
        mIsNeedRequestParentLayout = isNeed;
    }

    @Override
    public void requestLayout() {
        // When disabled, only this view is marked for layout, and the request stops here instead
        // of going up to the parent.
        if (mIsNeedRequestParentLayout) {
            super.requestLayout();
        } else {
            forceLayout();
        }
    }
}
