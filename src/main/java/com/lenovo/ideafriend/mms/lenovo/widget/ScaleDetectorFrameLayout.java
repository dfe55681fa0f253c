/*
 * When a scale listener is set, runs each touch event through a ViewScaleDetector before normal
 * frame layout dispatch. A result of 1 consumes the event, -1 swaps in a cancel for the children,
 * and any other value passes it on unchanged, including 0 when there is no detector.
 */
package com.lenovo.ideafriend.mms.lenovo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class ScaleDetectorFrameLayout extends FrameLayout {
    private ViewScaleDetector mScaleDetector;
    
    public ScaleDetectorFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScaleDetectorFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleDetectorFrameLayout(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int r = 0;
        if (null != mScaleDetector) {
            r = mScaleDetector.onTouchEvent(ev);
        }
        // 1: over.
        if (1 == r) {
            return true;
        }
        if (-1 == r) {
            // -1: send a cancel event to the children instead
            Log.v("widgetdbg", "ACTION_CANCEL");
            ev = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        }
        
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (null != mScaleDetector) {
            // Returning true keeps this view the touch target while a detector exists, so the rest
            // of each gesture still reaches the detector.
            return true;  // consume all the events
        }
        return false;
    }

    public void setOnScaleListener(ViewScaleDetector.OnScaleListener scaleListener)  {
        // A non-null listener always gets a fresh detector, and null restores plain dispatch.
        if (null == scaleListener) {
            mScaleDetector = null;
        } else {
            mScaleDetector = new ViewScaleDetector(scaleListener);
        }
    }
    
    
}
