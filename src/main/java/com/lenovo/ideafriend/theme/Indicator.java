/*
 * Draws a centred row of page dots, one per screen reported by a Callbacks parent, and turns a
 * long press and drag on that row into screen previews and a final selection. setParent has to run
 * first: it reads the screen count and the current screen, decodes the three dot bitmaps and
 * computes each dot's position, and only after that does onDraw paint anything. A long press
 * starts preview mode, in which each move maps the finger's x to a dot index and reports changes
 * through onPreview. Lifting the finger commits that index through onSelect, and a 700 ms timer
 * limits how long every dot shows the pressed image after the long press.
 */
package com.lenovo.ideafriend.theme;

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
     * Horizontal gap in pixels between neighbouring dots, also used as the slack around each dot
     * when a touch x is mapped to an index.
     */
    private static final float INIDICATOR_PADDING = 7f;

    // position information of the indicator
    private float[] mPosX = null;
    /**
     * Both arrays are rebuilt by computeXY with length mTotalScreen, so an index past the last
     * computed count is out of range; every y is 0.
     */
    private float[] mPosY = null;

    private Bitmap mNormalBitmap;
    private Bitmap mPressedBitmap;
    private Bitmap mSelectedBitmap;

    private int mTotalScreen = 0;
    /**
     * Index of the highlighted dot; it stays -1 until setParent reads the parent's current screen,
     * and while it is -1 no dot uses the selected image.
     */
    private int mCurrentScreen = -1;

    /**
     * Left offset of the first dot that centres the whole row on the display width; set by
     * computeXY.
     */
    private float mLeftAndRightPadding;

    private GestureDetector mGestureDetector = new GestureDetector(new MyGestureDetector());

    /**
     * True from the long press until the timer finishes or the finger lifts; while it is set,
     * every dot is drawn with the pressed image.
     */
    private boolean mIsLongPressed = false;

    private static final long FUTURE_DURATION = 700;
    private static final long INTERVAL = 100;

    /**
     * Finishes once, 700 ms after a long press, to end the all-pressed flash; it ticks every 100
     * ms but onTick does nothing.
     */
    private CountDownTimer mLongPressCountDown = new CountDownTimer(FUTURE_DURATION, INTERVAL) {

        @Override
        public void onFinish() {
            mIsLongPressed = false;
            invalidate();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    };

    /**
     * Preview mode lasts from the long press until ACTION_UP; mBeforeSelected holds the last index
     * reported through onPreview and mCurrentSelected the index under the finger.
     */
    private boolean mIsPreview = false;
    private int mBeforeSelected = -1;
    private int mCurrentSelected = -1;
    private Callbacks mParent = null;

    public Indicator(Context context) {
        super(context);
    }

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Order matters: the count and current screen are read before initialIndicatorDrawables,
     * because computeXY sizes the position arrays from mTotalScreen.
     */
    public void setParent(Callbacks parent) {
        mParent = parent;

        mCurrentScreen = mParent.getCurrentScreen();
        mTotalScreen = mParent.getTotalScreen();

        initialIndicatorDrawables();

        setLongClickable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Without a parent the bitmaps and positions have not been set up, so nothing is drawn.
        if (mParent != null) {
            drawIndicators(canvas);
        }
    }

    private void drawIndicators(Canvas canvas) {
        for (int i = 0; i < mTotalScreen; i++) {
            // Image choice per dot: during the long-press flash every dot is pressed; in preview
            // only the dot under the finger is pressed, and the others fall through to the
            // selected image for mCurrentScreen and the normal image for the rest.
            if (mIsLongPressed) {
                if (mPressedBitmap != null) {
                    canvas.drawBitmap(mPressedBitmap, mPosX[i], mPosY[i], null);
                }
            } else {
                if (mIsPreview && i == mCurrentSelected) {
                    if (mPressedBitmap != null) {
                        canvas.drawBitmap(mPressedBitmap, mPosX[i], mPosY[i], null);
                    }
                } else {
                    if (mCurrentScreen == i) {
                        if (mSelectedBitmap != null) {
                            canvas.drawBitmap(mSelectedBitmap, mPosX[i], mPosY[i], null);
                        }
                    } else {
                        if (mNormalBitmap != null) {
                            canvas.drawBitmap(mNormalBitmap, mPosX[i], mPosY[i], null);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;

        // When the detector consumes the event, the switch and super.onTouchEvent are skipped and
        // the event counts as handled.
        if (mGestureDetector.onTouchEvent(event)) {
            result = true;
        } else {
            final int action = event.getAction();
            final float x = event.getX();
            switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                if (mIsPreview) {
                    // Commits the previewed dot only if it differs from the current screen, then
                    // updates mCurrentScreen so the next draw highlights it.
                    if (mCurrentScreen != mCurrentSelected) {
                        mParent.onSelect(mCurrentSelected);
                        mCurrentScreen = mCurrentSelected;
                    }
                }

                // Lifting the finger ends both the flash and the preview, and cancelling the timer
                // keeps onFinish from firing later.
                mLongPressCountDown.cancel();
                mIsLongPressed = false;
                mIsPreview = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsPreview) {
                    calculateSelected(x);
                    // onPreview fires only when the finger crosses into a different dot, not on
                    // every move event.
                    if (mBeforeSelected != mCurrentSelected) {
                        mParent.onPreview(mCurrentSelected);
                        mBeforeSelected = mCurrentSelected;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            }

            invalidate();
            // The returned value comes from View's own handling and replaces the true set above.
            result = super.onTouchEvent(event);
        }

        return result;
    }

    private void startLongPressCountDownTimer() {
        mLongPressCountDown.start();
    }

    /**
     * Maps a touch x to a dot index by measuring from 7 px left of the first dot and dividing the
     * row into mTotalScreen equal slots; an x left or right of the row yields -1, which keeps the
     * previous index.
     */
    private void calculateSelected(float x) {
        int temp = -1;
        float tmpX = x - mLeftAndRightPadding + INIDICATOR_PADDING;
        if (tmpX <= 0) {
            temp = -1;
        } else {
            // E.g. 3 dots 20 px wide with padding 203: the divisor is 4*7 + 60 = 88; x = 235 gives
            // tmpX 39 and 3*39/88 = 1.33, so dot 1; x = 300 gives 104 and 3.54, so 3, which is
            // past the last dot and is rejected.
            temp = (int) (mTotalScreen * tmpX / ((mTotalScreen + 1) * INIDICATOR_PADDING + mNormalBitmap.getWidth() * mTotalScreen));
            if (temp > mTotalScreen - 1)
                temp = -1;
        }

        if (temp == -1) {
            mCurrentSelected = mBeforeSelected;
        } else {
            mCurrentSelected = temp;
        }
    }

    /**
     * Needs mNormalBitmap decoded and mTotalScreen set, since the row width and the arrays both
     * derive from them. On a display 480 px wide with 3 dots 20 px wide: padding = (480 - 2*7 -
     * 60)/2 = 203, giving x positions 203, 230 and 257.
     */
    public void computeXY() {
        mPosX = new float[mTotalScreen];
        mPosY = new float[mTotalScreen];

        WindowManager wm = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        mLeftAndRightPadding = (wm.getDefaultDisplay().getWidth()
                - (mTotalScreen - 1) * INIDICATOR_PADDING - mNormalBitmap.getWidth()
                * mTotalScreen) / 2f;

        for (int i = 0; i < mTotalScreen; i++) {
            mPosX[i] = mLeftAndRightPadding + i * (mNormalBitmap.getWidth() + INIDICATOR_PADDING);
            mPosY[i] = 0;
        }
    }

    /**
     * Decodes the normal, pressed and selected dot images and then recomputes positions, which use
     * only the normal image's width.
     */
    public void initialIndicatorDrawables() {
        Bitmap bitmapNormal = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.theme_indicator_dot_normal);
        Bitmap bitmapPressed = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.theme_indicator_dot_press);
        Bitmap bitmapSelected = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.theme_indicator_dot_hili);

        mNormalBitmap = bitmapNormal;
        mPressedBitmap = bitmapPressed;
        mSelectedBitmap = bitmapSelected;

        computeXY();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The bitmaps are recycled here, so initialIndicatorDrawables has to run again before this
        // view can draw them.
        if (mNormalBitmap != null) {
            mNormalBitmap.recycle();
        }
        if (mPressedBitmap != null) {
            mPressedBitmap.recycle();
        }
        if (mSelectedBitmap != null) {
            mSelectedBitmap.recycle();
        }
    }

    /**
     * Uses the same x-to-index mapping as calculateSelected, but an x outside the row clamps to
     * the first or last dot instead of being ignored; it sets mCurrentScreen without redrawing.
     */
    public void setIndex(float f) {
        int temp;
        float tmpX = f - mLeftAndRightPadding + INIDICATOR_PADDING;
        if (tmpX <= 0.0f) {
            temp = 0;
        } else {
            temp = (int) (mTotalScreen * tmpX / ((mTotalScreen + 1) * INIDICATOR_PADDING + mNormalBitmap.getWidth() * mTotalScreen));
            if (temp > mTotalScreen - 1)
                temp = mTotalScreen - 1;
        }

        mCurrentScreen = temp;
    }

    public float getXPos(int i) {
        return mPosX[i];
    }

    public float getYPos(int i) {
        return mPosY[i];
    }

    /**
     * The long-press callback receives the initial down event, so only the ACTION_DOWN case acts:
     * it starts preview from the current screen, notifies the parent, starts the 700 ms flash and
     * redraws.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent e) {
            final int action = e.getAction();

            switch (action) {
            case MotionEvent.ACTION_DOWN:
                mIsLongPressed = true;
                mIsPreview = true;

                mBeforeSelected = mCurrentScreen;
                mCurrentSelected = mBeforeSelected;

                mParent.onLongPressed();
                startLongPressCountDownTimer();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            }
        }
    }

    /**
     * Clears both modes but leaves the timer running; its onFinish clears mIsLongPressed again and
     * redraws.
     */
    public void reset() {
        mIsLongPressed = false;
        mIsPreview = false;
    }

    public int getCurrentIndex() {
        return mCurrentScreen;
    }

    /**
     * Unlike setIndex, this redraws right away.
     */
    public void onCurrentScreenChanged(int whichScreen) {
        mCurrentScreen = whichScreen;

        invalidate();
    }

    /**
     * Rebuilds the position arrays for the new count, which requires the bitmaps from
     * initialIndicatorDrawables.
     */
    public void onTotalScreenChanged(int totalScreen) {
        mTotalScreen = totalScreen;

        computeXY();

        invalidate();
    }

    /**
     * The two getters are read once in setParent; onLongPressed fires when preview starts,
     * onPreview on each change of the dot under the finger, and onSelect once on lift when the
     * choice differs from the current screen.
     */
    public static interface Callbacks {
        int getCurrentScreen();

        int getTotalScreen();

        void onLongPressed();

        void onPreview(int index);

        void onSelect(int index);
    }

    public static interface OnSelectListener {
        void onSelect(int index);
    }

    public static interface OnPreviewListener {
        void onPreview(int index);
    }

    public static interface OnLongPressedListener {
        void onLongPressed();
    }
}
