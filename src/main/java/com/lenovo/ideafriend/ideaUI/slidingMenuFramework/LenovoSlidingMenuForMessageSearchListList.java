/*
 * A ListView that lets one registered touch listener see each touch event before normal dispatch;
 * when that listener returns true the event counts as handled and the list itself never receives
 * it.
 */
package com.lenovo.ideafriend.ideaUI.slidingMenuFramework;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class LenovoSlidingMenuForMessageSearchListList extends ListView {
    private OnTouchListener mListener;

    public LenovoSlidingMenuForMessageSearchListList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LenovoSlidingMenuForMessageSearchListList(Context context) {
        super(context);
    }

    public void setOnTouchScrollListener(OnTouchListener l) {
        this.mListener = l;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With no listener set, or when the listener returns false, the event takes the usual
        // ListView path.
        if (this.mListener == null || !this.mListener.onTouch(this, ev)) {
            return super.dispatchTouchEvent(ev);
        }
        return true;
    }
}
