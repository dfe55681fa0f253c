/*
 * A LinearLayout that turns horizontal flings across it into next and previous callbacks. Touches
 * reach a GestureDetector either through onTouchEvent or through onTouch, and the detector reports
 * back to this same object's gesture methods. onFling compares the horizontal travel with half the
 * view's width before notifying the single registered listener. With no listener registered,
 * flings are only logged.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class MsgNumSlideview  extends LinearLayout implements
GestureDetector.OnGestureListener  {
    /**
     * Built with this object as its listener, so the detector calls back into onDown, onFling and
     * the other gesture methods below.
     */
    private GestureDetector mDetector = new GestureDetector(this);
    private MsgNumBarSlideListener mFlingListener = null;
    
    public static interface MsgNumBarSlideListener {
        // listen for left fling
        public void onSlideToNext();
        // listen for right fling
        public void onSlideToPrev();
    }

    public MsgNumSlideview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true claims the gesture at the down event, so the detector keeps tracking it
        // and can report the fling later.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
           float velocityY) {
        if (null == mFlingListener) {
            Log.d("Mms/Txn", "MsgNumSlideView.onFling, no listener");
        } else {
            int xStart = (int)e1.getX();
            int xEnd = (int)e2.getX();
            // A positive distance means the finger moved left. For example, a width of 600 with a
            // start x of 500 and an end x of 150 gives 350, which is more than 300 and calls
            // onSlideToNext. A travel of 250 calls nothing. Velocity is not used.
            int flingDist = xStart - xEnd;
            int myWidth = getWidth();
            if (flingDist > 0 && flingDist > myWidth / 2) {
                // finger slide to left,next
                Log.d("Mms/Txn", "Left");
                mFlingListener.onSlideToNext();
            } else if (flingDist < 0 && - flingDist > myWidth / 2) {
                // finger slide to right,prev
                Log.d("Mms/Txn", "Right");
                mFlingListener.onSlideToPrev();
            }
        }
        // The fling counts as consumed even when no listener is set or the distance is too short.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean ret = mDetector.onTouchEvent(e);
        return ret;
    }
    
    /**
     * Lets a caller feed events from another view into the same detector, so flings there also
     * reach the listener.
     */
    public boolean onTouch(View view, MotionEvent event) {
        return mDetector.onTouchEvent(event);
    }
    
    /**
     * Only one listener is kept, and registering a new one replaces the previous one.
     */
    public void registerFlingListener(MsgNumBarSlideListener flingListener) {
        mFlingListener = flingListener;
    }
    
    public void unregisterFlingListener() {
        mFlingListener = null;
    }
}
