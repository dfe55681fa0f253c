/*
 * Lays its children side by side, each as wide as the layout, and pages between them by scrolling
 * the layout itself. onInterceptTouchEvent claims a gesture once the finger moves past the touch
 * slop or while a snap is still running; onTouchEvent then drags the scroll position with the
 * finger and, on release, picks a page by fling speed or by nearest page. snapToScreen animates
 * through the Scroller, which computeScroll steps each frame, and reports a changed index to the
 * listener. mCurScreen is the page state shared by layout, snapping and flings;
 * setCanScroll(false) turns off both touch paths.
 */
package com.lenovo.ideafriend.ideaUI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager of the guide screens (GuideActivity): every child is one full-size page; a
 * swipe moves to the next or previous page and tells the OnViewChangeListener the new index.
 */
public class GuideLayout extends ViewGroup {

    /**
     * Called only from snapToScreen, and only when the page index actually changes.
     */
    public interface OnViewChangeListener {
        public void OnViewChange(int view);
    }

    /**
     * In pixels per second, matching computeCurrentVelocity(1000); a faster release flips one page
     * whatever the scroll position.
     */
    private static final int SNAP_VELOCITY = 600;

    /**
     * Drives snap animations; computeScroll copies its offsets into the view's scroll position.
     */
    private final Scroller mScroller;
    /**
     * Horizontal distance in pixels a finger must travel before the gesture is taken from the
     * children.
     */
    private final int mTouchSlop;
    /**
     * Obtained on the first touch event of a gesture and recycled and nulled on up or cancel.
     */
    private VelocityTracker mVelocityTracker;
    private OnViewChangeListener mListener;
    /**
     * Index of the page shown or being snapped to; onLayout scrolls back to it.
     */
    private int mCurScreen = 0;
    private float mLastMotionX;
    private float mDownX;
    /**
     * Result of onInterceptTouchEvent; once true, the rest of the gesture comes to onTouchEvent.
     */
    private boolean mDragging;
    private boolean mCanScroll = true;

    public GuideLayout(Context context) {
        this(context, null);
    }

    public GuideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void SetOnViewChangeListener(OnViewChangeListener listener) {
        mListener = listener;
    }

    public void setCanScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    public int getCurScreen() {
        return mCurScreen;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Each page gets the layout's own specs, so every page is sized like the pager.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Example: with width 480, page 2 is laid out from x 960 to 1440.
            child.layout(i * width, 0, (i + 1) * width, b - t);
        }
        // After a size change the old scroll offset would point between pages, so it is reset to
        // the current page.
        scrollTo(mCurScreen * width, 0);
    }

    /** Scrolls to page whichScreen (clamped to the pages there are). */
    public void snapToScreen(int whichScreen) {
        // Clamps the index: with three pages, 5 becomes 2 and -1 becomes 0.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        int delta = whichScreen * getWidth() - getScrollX();
        // The duration in milliseconds equals the distance in pixels, e.g. 480 px takes 480 ms.
        mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
        invalidate();
        if (whichScreen != mCurScreen) {
            mCurScreen = whichScreen;
            if (mListener != null) {
                mListener.OnViewChange(mCurScreen);
            }
        }
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset turns false when the animation ends, which stops the redraw loop.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With scrolling off, every touch goes to the children.
        if (!mCanScroll) {
            return false;
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = mLastMotionX = ev.getX();
            // A touch during a running snap is claimed at once so the finger can catch the moving
            // page.
            mDragging = !mScroller.isFinished();
            break;
        case MotionEvent.ACTION_MOVE:
            // Measured from the down position, so slow movement still adds up past the slop.
            if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                mDragging = true;
            }
            break;
        default:
            break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mCanScroll) {
            // With scrolling off, the default ViewGroup handling applies.
            return super.onTouchEvent(ev);
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        float x = ev.getX();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Stops a running snap so the finger takes over from there.
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            mLastMotionX = x;
            break;
        case MotionEvent.ACTION_MOVE:
            // Moving the finger left gives a positive delta and scrolls toward later pages, e.g.
            // 300 to 280 scrolls 20 px further.
            int deltaX = (int) (mLastMotionX - x);
            int maxX = (getChildCount() - 1) * getWidth();
            // Keeps the scroll between the first and last page: three pages 480 wide allow 0 to
            // 960.
            int target = Math.max(0, Math.min(getScrollX() + deltaX, maxX));
            scrollTo(target, 0);
            mLastMotionX = x;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mVelocityTracker.computeCurrentVelocity(1000);
            int velocityX = (int) mVelocityTracker.getXVelocity();
            // Positive velocity means the finger moved right, toward the previous page.
            if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
                snapToScreen(mCurScreen - 1);
            } else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
                snapToScreen(mCurScreen + 1);
            } else if (getWidth() > 0) {
                // Rounds to the nearest page: scrollX 700 at width 480 gives 940 / 480 = 1, and
                // 730 gives 2; the width check avoids dividing by zero before layout.
                snapToScreen((getScrollX() + getWidth() / 2) / getWidth());
            }
            mVelocityTracker.recycle();
            mVelocityTracker = null;
            mDragging = false;
            break;
        default:
            break;
        }
        // Consuming every event keeps the rest of the gesture coming here.
        return true;
    }
}
