/*
 * Draws a centred horizontal row of dot bitmaps, one per screen reported by a Callbacks parent,
 * and turns touches on the row into screen previews and selections. setParent must run first: it
 * reads the screen count and current screen, decodes the three bitmaps and computes dot positions;
 * until then onDraw draws nothing. A long press enters preview mode and briefly paints every dot
 * pressed. Moving the finger then maps its x to a dot and reports onPreview, and lifting reports
 * onSelect if that dot differs from the current screen. Bitmaps are recycled on detach and decoded
 * again on reattach.
 */
package com.lenovo.ideafriend.mms.lenovo.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.lenovo.ideafriend.R;

public class Indicator extends View {
    /**
     * Gap in pixels between neighbouring dots; the hit-test formulas also use it as the margin
     * before the first dot.
     */
    private static final float INIDICATOR_PADDING = 7.0f;
    /**
     * Milliseconds the all-pressed look lasts after a long press; onTick does nothing, so only
     * onFinish matters.
     */
    private static final long FUTURE_DURATION = 700;
    private static final long INTERVAL = 100;

    /**
     * Host contract: supplies the screen count and current screen, and receives long-press,
     * preview and select events.
     */
    public interface Callbacks {
        int getCurrentScreen();
        int getTotalScreen();
        void onLongPressed();
        void onPreview(int which);
        void onSelect(int which);
    }

    public interface OnLongPressedListener {
        public void onLongPressed();
    }
    public interface OnPreviewListener {
        public void onPreview(int which);
    }
    public interface OnSelectListener {
        public void onSelect(int which);
    }

    private Bitmap mNormalBitmap;
    private Bitmap mPressedBitmap;
    private Bitmap mSelectedBitmap;
    private float mLeftAndRightPadding;

    /**
     * One x per dot, filled by computeXY; mPosY stays 0 and drawing uses a vertically centred top
     * instead.
     */
    private float[] mPosX = null;
    private float[] mPosY = null;
    private int mTotalScreen = 0;
    /**
     * Stays -1 until setParent reads the real value, so no dot is drawn selected before then.
     */
    private int mCurrentScreen = -1;
    /*
     * gesture detector
     */
    private GestureDetector mGestureDetector = new GestureDetector(
            new MyGestureDetector());
    /**
     * True from a long press until the countdown finishes or the finger lifts; while true every
     * dot is drawn pressed.
     */
    private boolean mIsLongPressed = false;
    private CountDownTimer mLongPressCountDown = new CountDownTimer(
            FUTURE_DURATION, INTERVAL) {
        @Override
        public void onTick(long millisUntilFinished) {
        }
        @Override
        public void onFinish() {
            mIsLongPressed = false;
            invalidate();
        }
    };
    /**
     * Set by a long press and cleared on up, cancel or reset; only then do moves and lifts report
     * previews or selections.
     */
    private boolean mIsPreview = false;
    /**
     * Last index sent to onPreview; it suppresses repeat reports and is the fallback when x lands
     * outside the dots.
     */
    private int mBeforeSelected = -1;
    private int mCurrentSelected  = -1;

    private Callbacks mParent = null;

    public Indicator(Context context) {
        super(context);
    }

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParent(Callbacks parent) {
        mParent = parent;
        // setParent needs a non-null parent, since it is dereferenced at once.
        mCurrentScreen = mParent.getCurrentScreen();
        mTotalScreen = mParent.getTotalScreen();
        initialIndicatorDrawables();
        setLongClickable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(mParent != null) {
            drawIndicators(canvas);
        }
    }

    private void drawIndicators(Canvas canvas) {
        int top = 0;
        if (null != mNormalBitmap) {
            int realHeight = mNormalBitmap.getHeight();
            int itemHeight = getHeight();
            // Centres the dots vertically: a view 40 high with a 20-high bitmap gives top 10; a
            // bitmap taller than the view is clamped to 0.
            top = (itemHeight - mNormalBitmap.getHeight()) / 2;
            if (top < 0) {
                top = 0;
            }
        }
        // Needs mPosX to hold at least mTotalScreen entries, which computeXY ensures by sizing it
        // from the same count.
        for (int i = 0; i < mTotalScreen; i++) {
            if (mIsLongPressed) {
                if (null != mPressedBitmap) {
                    canvas.drawBitmap(mPressedBitmap, mPosX[i],
                                      top, null);
                }
            } else if (mIsPreview && i == mCurrentSelected) {
                if (null != mPressedBitmap) {
                    canvas.drawBitmap(mPressedBitmap, mPosX[i],
                                      top, null);
                }
            } else {
                if (mCurrentScreen == i) {
                    if (null != mSelectedBitmap) {
                        canvas.drawBitmap(mSelectedBitmap, mPosX[i],
                                          top, null);
                    }
                } else {
                    if (null != mNormalBitmap) {
                        canvas.drawBitmap(mNormalBitmap, mPosX[i],
                                          top, null);
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isDone = false;
        // Every event goes to the gesture detector first, which raises the long press; the manual
        // handling below runs only when the detector does not report the event handled.
        if (mGestureDetector.onTouchEvent(event)) {
            isDone = true;
        } else {
            final int action = event.getAction();
            float x = event.getX();
            switch (action) {
                case MotionEvent.ACTION_UP:
                    if (mIsPreview) {
                        /**
                         * when the current select is not the same as mCurrentScreen
                         * we select the element again
                         **/
                        if (mCurrentScreen != mCurrentSelected) {
                            mParent.onSelect(mCurrentSelected);
                            mCurrentScreen = mCurrentSelected;
                        }
                    }
                    // Cancelling stops a pending onFinish from firing after release; the flags
                    // below end the pressed look at once.
                    mLongPressCountDown.cancel();
                    mIsLongPressed = false;
                    mIsPreview = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mLongPressCountDown.cancel();
                    mIsLongPressed = false;
                    mIsPreview = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves before a long press are ignored, so ordinary swipes over the row
                    // report nothing.
                    if (mIsPreview) {
                        calculateSelected(x);
                        if (mBeforeSelected != mCurrentSelected) {
                            mParent.onPreview(mCurrentSelected);
                            mBeforeSelected = mCurrentSelected;
                        }
                    }
                    break;
            }
            invalidate();
            // The base View handling keeps standard click and long-click behaviour.
            isDone = super.onTouchEvent(event);
        }
        return isDone;
    }

    private void startLongPressCountDownTimer() {
        mLongPressCountDown.start();
    }

    /**
     * Maps touch x to a dot index: x is shifted so the origin sits one gap left of the first dot,
     * and the row width (n dots plus n+1 gaps) is split into n equal slots. Example: n=3, width
     * 20, gap 7 gives 88; x 43 past the first dot becomes 50, and 50*3/88 = 1.7, so index 1.
     */
    private void calculateSelected(float x) {
        x = x - mLeftAndRightPadding + INIDICATOR_PADDING;
        int index;
        if (x <= 0) {
            index = -1;
        } else {
            index = (int) ((x * mTotalScreen) / ((mTotalScreen + 1)
                    * INIDICATOR_PADDING + mNormalBitmap.getWidth()
                    * mTotalScreen));
            if (index > mTotalScreen - 1) {
                index = -1;
            }
        }
        // An x left of the row or past its end keeps the previously previewed dot.
        if (index == -1) {
            mCurrentSelected = mBeforeSelected;
        } else {
            mCurrentSelected = index;
        }
    }

    /**
     * Centres the row on the display width, not the view width: display 480, 3 dots 20 wide and
     * gap 7 give (480-14-60)/2 = 203, so dots sit at 203, 230 and 257. mNormalBitmap must be
     * non-null here.
     */
    public void computeXY() {
        mPosX = new float[mTotalScreen];
        mPosY = new float[mTotalScreen];
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mLeftAndRightPadding = (wm.getDefaultDisplay().getWidth()
                                - (mTotalScreen - 1) * INIDICATOR_PADDING - (mNormalBitmap
                                        .getWidth() * mTotalScreen)) / 2f;
        for (int i = 0; i < mTotalScreen; i++) {
            mPosX[i] = mLeftAndRightPadding
                       + i * (mNormalBitmap.getWidth() + INIDICATOR_PADDING);
            mPosY[i] = 0;
        }
    }

    /**
     * computeXY comes last because positions depend on the normal bitmap's width.
     */
    public void initialIndicatorDrawables() {
        Bitmap normal = BitmapFactory.decodeResource(getContext().getResources(),
                    R.drawable.indicator_dot_normal);
        Bitmap pressed = BitmapFactory.decodeResource(getContext().getResources(),
                    R.drawable.indicator_dot_pressed);
        Bitmap selected = BitmapFactory.decodeResource(getContext().getResources(),
                    R.drawable.indicator_dot_selected);
        mNormalBitmap = normal;
        mPressedBitmap = pressed;
        mSelectedBitmap = selected;
        computeXY();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reloads only when setParent has already run and a detach has released the bitmaps.
        if (mParent != null && mNormalBitmap == null) {
            initialIndicatorDrawables();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Recycling frees the pixel memory, and nulling the fields lets onAttachedToWindow see
        // that a reload is needed.
        if (mNormalBitmap != null) {
            mNormalBitmap.recycle();
            mNormalBitmap = null;
        }
        if (mPressedBitmap != null) {
            mPressedBitmap.recycle();
            mPressedBitmap = null;
        }
        if (mSelectedBitmap != null) {
            mSelectedBitmap.recycle();
            mSelectedBitmap = null;
        }
    }

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent e) {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                mIsLongPressed = true;
                mIsPreview = true;
                // Preview starts at the current screen, so onPreview fires only once the finger
                // reaches another dot.
                mCurrentSelected = mCurrentScreen;
                mBeforeSelected = mCurrentScreen;
                mParent.onLongPressed();
                startLongPressCountDownTimer();
                invalidate();
            }
        }
    }

    /**
     * Same slot formula as calculateSelected, but out-of-range x clamps to 0 or n-1 instead of
     * falling back; it does not redraw.
     */
    public void setIndex(float x) {
        x = x - mLeftAndRightPadding + INIDICATOR_PADDING;
        int index;
        if (x <= 0) {
            index = 0;
        } else {
            index = (int) ((x * mTotalScreen) / ((mTotalScreen + 1)
                    * INIDICATOR_PADDING + mNormalBitmap.getWidth()
                    * mTotalScreen));
            if (index > mTotalScreen - 1) {
                index = mTotalScreen - 1;
            }
        }

        mCurrentScreen = index;
    }

    /**
     * index must lie in 0..mTotalScreen-1, or the array access throws.
     */
    public float getXPos(int index) {
        return mPosX[index];
    }

    public float getYPos(int index) {
        return mPosY[index];
    }

    /**
     * Clears both modes but neither cancels the countdown nor redraws.
     */
    public void reset() {
        mIsLongPressed = false;
        mIsPreview = false;

    }

    public int getCurrentIndex() {
        return mCurrentScreen;
    }

    public void onCurrentScreenChanged(int whichScreen) {
        mCurrentScreen = whichScreen;
        invalidate();
    }

    /**
     * A new count changes both the array lengths and the centring, so positions are recomputed
     * before redrawing.
     */
    public void onTotalScreenChanged(int totalScreen) {
        mTotalScreen = totalScreen;
        computeXY();
        invalidate();
    }
}
