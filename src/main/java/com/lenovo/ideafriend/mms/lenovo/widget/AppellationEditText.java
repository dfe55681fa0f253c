/*
 * Tells a registered listener the cursor start offset after each touch that moves it. The base
 * class handles the touch first, then the new selection start is compared with the last one
 * reported, and the listener is called only when it has changed.
 */
package com.lenovo.ideafriend.mms.lenovo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class AppellationEditText extends EditText {

    public AppellationEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AppellationEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppellationEditText(Context context) {
        super(context);
    }
    
    private OnSelectionChangeListener mOnSelectionChangeListener;
    /**
     * Last offset passed to the listener. It starts at -1, so the first touch that yields a real
     * cursor position is always reported.
     */
    private int mSelectionStart = -1;
    
    public void setOnSelectionChangeListener(OnSelectionChangeListener l) {
        mOnSelectionChangeListener = l;
    }
    
    public interface OnSelectionChangeListener {
        void onSelectionChange(int selStart);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = super.onTouchEvent(event);
        if (mOnSelectionChangeListener != null) {
            // This is read after super so the selection already reflects this touch.
            int selStart = getSelectionStart();
            if (selStart != mSelectionStart) {
                mSelectionStart = selStart;
                mOnSelectionChangeListener.onSelectionChange(mSelectionStart);
            }
        }
        return ret;
    }
}
