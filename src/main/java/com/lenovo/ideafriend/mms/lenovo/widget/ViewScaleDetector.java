package com.lenovo.ideafriend.mms.lenovo.widget;

import android.view.MotionEvent;

/**
 * Detects a two-finger pinch for the ScaleDetector layouts. onTouchEvent tells the layout what to
 * do with the event: 0 pass it on to the children, -1 send the children a cancel instead (the
 * pinch has just begun), 1 the event is used up by the pinch.
 */
public class ViewScaleDetector {

    /** Called at the start, on each step and at the end of a pinch. */
    public interface OnScaleListener {
        /** Returns whether this pinch is taken; false leaves the events to the children. */
        boolean onScaleStart(ViewScaleDetector detector);

        /**
         * Returns whether the step was used; false keeps measuring from the previous span, so
         * small steps add up.
         */
        boolean onScale(ViewScaleDetector detector);

        void onScaleEnd(ViewScaleDetector detector);
    }

    private final OnScaleListener mListener;
    private boolean mInProgress;
    /** After a pinch, the rest of the gesture (a finger still down) is used up too. */
    private boolean mConsumeUntilUp;
    private float mPrevSpan;
    private float mCurrSpan;

    public ViewScaleDetector(OnScaleListener listener) {
        mListener = listener;
    }

    public int onTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        if (mInProgress) {
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    // A move with fewer than two pointers is still used up, but it leaves the span
                    // as it was.
                    if (ev.getPointerCount() >= 2) {
                        mCurrSpan = span(ev);
                        if (mListener.onScale(this)) {
                            // Only a step the listener takes moves the base. Say prev is 100 and a
                            // step to 110 is refused: the next step to 120 then reports 120/100 =
                            // 1.2.
                            mPrevSpan = mCurrSpan;
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mInProgress = false;
                    mListener.onScaleEnd(this);
                    // After ACTION_POINTER_UP one finger is still down, so its events are
                    // swallowed until ACTION_UP or ACTION_CANCEL.
                    mConsumeUntilUp = action == MotionEvent.ACTION_POINTER_UP;
                    break;
                default:
                    break;
            }
            return 1;
        }
        if (mConsumeUntilUp) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mConsumeUntilUp = false;
            }
            return 1;
        }
        // Only the second finger going down can start a pinch; a third finger never does.
        if (action == MotionEvent.ACTION_POINTER_DOWN && ev.getPointerCount() == 2) {
            mPrevSpan = span(ev);
            mCurrSpan = mPrevSpan;
            // A zero span, with both fingers on one point, is refused, so getScaleFactor never
            // divides by zero.
            if (mPrevSpan > 0 && mListener.onScaleStart(this)) {
                mInProgress = true;
                // -1 makes the layout send the children a cancel for the touch they had already
                // begun.
                return -1;
            }
        }
        return 0;
    }

    /** The span now over the span of the last step taken; 1 when there is none. */
    public float getScaleFactor() {
        // For example, a span of 150 over 100 gives 1.5.
        return mPrevSpan > 0 ? mCurrSpan / mPrevSpan : 1f;
    }

    private static float span(MotionEvent ev) {
        // Only pointers 0 and 1 are used, whatever the number of fingers down.
        float dx = ev.getX(1) - ev.getX(0);
        float dy = ev.getY(1) - ev.getY(0);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
