/*
 * Shows a round countdown timer that the user sets by dragging a knob around a ring, and that then
 * counts down to zero. While idle, onTouch passes finger positions through CircleView into
 * updateTimerUI. There each 6 degrees is one second, or one minute once hours are set, and each
 * lap past 12 o'clock goes through setTimeEvent to change the minutes or hours. startCountDown
 * records the clock time and posts mUpdateUIRunnable, which every 20 ms recomputes the remainder,
 * refreshes the numbers and arc, and calls timeout at zero to reset and notify the listener. The
 * touch, countdown and drawing code share the hour, minute, second and mode fields, and touch is
 * ignored while counting.
 */
package com.lenovo.ideafriend.awaymode;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

public class AwayModeClockView extends ViewGroup implements View.OnTouchListener {

    private static final String TAG = "AwayModeClockView";

    /**
     * One lap of 360 degrees is split into 60 steps, so each second (or each minute when hours are
     * shown) takes 6 degrees. Dividing an angle by this gives the step: 185 degrees gives 30.
     */
    private static final float DEGREE_PER_SECOND = 6f;
    /**
     * Delay in milliseconds between countdown ticks, so the arc is redrawn about fifty times a
     * second while running.
     */
    private static final float REFRESH_TIME_INTERVAL = 20f;
    private static final float UPDATE_FREQ = 50;
    private Context mContext;

    // from dimen xml
    private int mClockSize = 0;
    private int mClockBgHeight = 0;
    private int mTitleHeight = 0;
    private int mTitleMarginTop = 0;
    private int mTitleMargin = 0;
    private int mTimeHeight = 0;
    private int mDotWidth = 0;
    private int mClockMargin = 0;
    private float mDragWidth = 0f;
    private int mLineWidth = 0;
    private int mSilenceWidth = 0;
    private int mSilenceMargin = 0;
    /**
     * Half of mClockSize. The ring, the knob and the touch angles all use this one point as the
     * center on both axes, rather than the measured size of the view.
     */
    private float mCenter = 0f;

    private Paint mPaint;
    private Paint mDebugPaint;
    private RectF mOval;

    private ImageView mClockbgView = null;
    private TextView mMinText = null;
    private TextView mSecText = null;
    private TextView mMinTime = null;
    private TextView mSecTime = null;
    private TextView mTwoDot = null;
    private CircleView mCircleView = null;
    /**
     * The value being set or counted down. In hour mode mCurSec is kept at 0, and the big left and
     * right numbers show hours and minutes instead of minutes and seconds.
     */
    private int mCurMin = 0;
    private int mCurSec = 0;
    private int mCurHour = 0;
    private boolean isSetSec = true;   // set sec=true, set min=false
    /**
     * Last ring angle seen by the drag code, compared with the next angle to find direction and
     * laps. After a finger lifts it is parked at -180 or 180.
     */
    private float mPreDegree = -1f;
    private boolean isClockWise = true;
    /**
     * Direction from the previous move event. Lap detection uses it because the move that crosses
     * 12 o'clock itself compares as the opposite direction.
     */
    private boolean lastIsClockwise = true;
    private boolean isCountDown = false;
    private ImageView mRingerModeView = null;

    /**
     * Distance from the center to the ring's stroke; the knob center is placed on this circle.
     */
    private float mRadius = 0f;
    private int mRemainderSecond = 0;
    private int mRemainderMSec = 0;   // mRemainderMSec = mRemainderSecond * 1000
    /**
     * elapsedRealtime at start. Together with mTotalSecond it is the base for the remaining time,
     * so late ticks do not make the countdown drift.
     */
    private long mStartTimeMSec = 0;
    private int mTotalSecond = 0;
    private PointF mPrePointF = new PointF();
    /**
     * Handler() binds to the looper of the thread that creates the view, so each tick runs on that
     * thread.
     */
    Handler handler = new Handler();
    /**
     * Arc sweep during countdown, from 0 up to 360, for the seconds left in the current minute.
     */
    private float mCurCountDownDegree = 0f;
    private onDownCountfinishListener mDownCountfinishListener;

    /**
     * Countdown tick that recomputes the remaining time from the clock instead of decrementing it.
     * Example: total 90 s with 30.5 s elapsed gives 59500 ms, so 0 h, 0 min, 59 s, 500 ms and an
     * arc of 59*6 + 0.5*6 = 357 degrees. It reposts itself every 20 ms until the remainder reaches
     * zero, then calls timeout.
     */
    Runnable mUpdateUIRunnable = new Runnable() {
        @Override
        public void run() {

            // This checks the remainder stored by the previous tick or by startCountDown, so the
            // tick that crosses zero is caught by the inner check instead.
            if (mRemainderSecond > 0) {
                int reminderMSec = mTotalSecond * 1000
                        - (int) (SystemClock.elapsedRealtime() - mStartTimeMSec);
                if (reminderMSec <= 0) {
                    timeout();
                } else {
                    // Whole hours of the remainder; minutes and seconds wrap at 60.
                    int curHour = (reminderMSec / 1000 / 60 / 60) % 60;
                    int curMin = (reminderMSec / 1000 / 60) % 60;
                    int curSec = (reminderMSec / 1000) % 60;
                    int curMSec = reminderMSec % 1000;
                    mCurCountDownDegree = curSec * DEGREE_PER_SECOND
                            + (curMSec / 1000f) * DEGREE_PER_SECOND;
                    mRemainderMSec = reminderMSec;
                    mRemainderSecond = mRemainderMSec / 1000;
                    updateTimeUI(curHour, curMin, curSec);
                    handler.postDelayed(this, (long) REFRESH_TIME_INTERVAL);
                    mCircleView.updateCircleView(mCurCountDownDegree);
                }
            } else {
                timeout();
            }
        }
    };

    public AwayModeClockView(Context context) {
        super(context);
        init(context);
    }

    public AwayModeClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AwayModeClockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Reads every size first, because mCenter, mRadius and the CircleView constructor depend on
     * them. CircleView must be created after mCenter and mDragWidth are set, since its constructor
     * places the knob from them.
     */
    private void init(Context context) {
        mContext = context;
        Resources mRes = mContext.getResources();
        mTitleHeight = mRes.getDimensionPixelSize(R.dimen.awaymode_timetitle_height);
        mTitleMarginTop = mRes.getDimensionPixelSize(R.dimen.awaymode_timetitle_margintop);
        mTimeHeight = mRes.getDimensionPixelSize(R.dimen.awaymode_time_height);
        mDotWidth = mRes.getDimensionPixelSize(R.dimen.awaymode_time_dotwidth);
        mClockMargin = mRes.getDimensionPixelSize(R.dimen.awaymode_clock_magin);
        mDragWidth = mRes.getDimensionPixelSize(R.dimen.awaymode_drag_width);
        mClockBgHeight = mRes.getDimensionPixelSize(R.dimen.awaymode_clock_bgwidth);
        mLineWidth = mRes.getDimensionPixelSize(R.dimen.awaymode_circle_width);
        mSilenceWidth = mRes.getDimensionPixelSize(R.dimen.awaymode_silence_width);
        mSilenceMargin = mRes.getDimensionPixelSize(R.dimen.awaymode_silence_margin);
        mClockSize = mRes.getDimensionPixelSize(R.dimen.awaymode_clock_size);
        mTitleMargin = mRes.getDimensionPixelSize(R.dimen.awaymode_timetitle_margin);
        mCenter = mClockSize / 2.0f;
        mRadius = mCenter - mClockMargin - mLineWidth;

        if (mClockbgView == null) {
            mClockbgView = new ImageView(mContext);
        }
        mClockbgView.setBackgroundResource(R.drawable.awaymode_clock_bg);

        if (mCircleView == null) {
            mCircleView = new CircleView(mContext);
        }


        if (mRingerModeView == null) {
            mRingerModeView = new ImageView(mContext);
        }

        if (mMinText == null) {
            mMinText = new TextView(mContext);
        }
        // The left title is right-aligned and the right title left-aligned, each padded by
        // mTitleMargin, so they sit apart on either side of the center line.
        mMinText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        mMinText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        mMinText.setTextColor(0xff6f7070);
        mMinText.setPadding(0, 0, mTitleMargin, 0);
        mMinText.setText("MIN");
        
        if (mSecText == null) {
            mSecText = new TextView(mContext);
        }
        mSecText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mSecText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        mSecText.setTextColor(0xff6f7070);
        mSecText.setPadding(mTitleMargin, 0, 0, 0);
        mSecText.setText("SEC");

        if (mMinTime == null) {
            mMinTime = new TextView(mContext);
        }
        mMinTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 76);
        mMinTime.setTextColor(0xffffffff);
        mMinTime.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        mMinTime.setText(formatTime(mCurMin));
        
        if (mSecTime == null) {
            mSecTime = new TextView(mContext);
        }
        mSecTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 76);
        mSecTime.setTextColor(0xff2cadf1);
        mSecTime.setGravity(Gravity.LEFT  | Gravity.CENTER_VERTICAL);
        mSecTime.setText(formatTime(mCurSec));

        if (mTwoDot == null) {
            mTwoDot = new TextView(mContext);
        }
        mTwoDot.setText(":");
        mTwoDot.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 76);
        mTwoDot.setTextColor(0xffffffff);
        mTwoDot.setGravity(Gravity.CENTER);
        isSetSec = true;

        mPaint = new Paint();
        mPaint.setColor(0xff2cadf1);
        mPaint.setStrokeWidth(mLineWidth);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Style.STROKE);

        mDebugPaint = new Paint();
        mDebugPaint.setColor(0xffff0000);
        mDebugPaint.setStrokeWidth(1);
        mDebugPaint.setAntiAlias(true);
        mDebugPaint.setStyle(Style.STROKE);

        mOval = new RectF();
        mOval.left = mClockMargin + mLineWidth;
        mOval.top = mClockMargin + mLineWidth;
        mOval.right = mClockSize - mClockMargin - mLineWidth;
        mOval.bottom = mClockSize - mClockMargin - mLineWidth;
        // All current fields are still 0 here, so the view starts at 00:00 with nothing remaining.
        mRemainderSecond = mCurHour * 3600 + mCurMin * 60 + mCurSec;
        mRemainderMSec = mRemainderSecond * 1000;
        // The view listens to its own touches, and because onTouch returns true it receives the
        // whole gesture.
        setOnTouchListener(this);
        // Children draw in the order they are added, so the arc and knob are drawn first and the
        // background image, labels, colon and ringer icon go over them.
        addView(mCircleView);
        addView(mClockbgView);
        addView(mMinText);
        addView(mSecText);
        addView(mMinTime);
        addView(mTwoDot);
        addView(mSecTime);
        addView(mRingerModeView);

    }

    /**
     * Shows the given drawable in the small icon near the bottom edge.
     */
    public void setRingerModeIcon(int res) {
        mRingerModeView.setImageResource(res);
    }
    
    /**
     * Splits seconds into hours, minutes and seconds. Example: 3725 gives 1, 2 and 5, but
     * setCountDownTime drops the 5 seconds because hours are above 0, leaving 1:02:00.
     */
    public void setCountDownTimeBySec(int seconds) {
    	int hr = seconds / 3600;
        int min = (seconds / 60) % 60;
        int sec = seconds % 60;
        setCountDownTime(hr, min, sec);
    }
    
    /**
     * Same split from milliseconds, with the sub-second part truncated. It also stores
     * mTotalSecond, which startCountDown later replaces with the value rebuilt from the fields.
     */
    public void setCountDownTimeByMSec(int msec) {
    	int hr = msec / 1000 / 3600;
        int min = (msec / 1000 / 60) % 60;
        int sec = (msec / 1000) % 60;
        mTotalSecond = msec / 1000;
        setCountDownTime(hr, min, sec);
    }

    /**
     * Chooses the display mode. With any hours, the ring and right number show minutes (6 degrees
     * per minute) and seconds are zeroed; otherwise minutes and seconds are shown with the ring at
     * the seconds. mPreDegree is set to the ring angle so the next drag compares from where the
     * knob is, and the remainder is rebuilt from the fields at the end.
     */
    public void setCountDownTime(int hr, int min, int sec) {

        mCurHour = hr;
        mCurMin = min;
        Log.w(TAG, "setCountDownTime hr=" + hr + " min=" + min + " sec=" + sec);
        if (mCurHour > 0) {
            isSetSec = false;
            mPreDegree = mCurMin * DEGREE_PER_SECOND;
            mMinText.setText("HR");
            mSecText.setText("MIN");
            mMinTime.setText(formatTime(mCurHour));
            mSecTime.setText(formatTime(mCurMin));
            mCurSec = 0;
            if (mCircleView != null) {
                mCircleView.updateCircleView(mCurMin * DEGREE_PER_SECOND);
            }
        } else {
            mCurSec = sec;
            isSetSec = true;
            mPreDegree = mCurSec * DEGREE_PER_SECOND;
            mMinText.setText("MIN");
            mSecText.setText("SEC");
            mMinTime.setText(formatTime(mCurMin));
            mSecTime.setText(formatTime(mCurSec));
            if (mCircleView != null) {
                mCircleView.updateCircleView(mCurSec * DEGREE_PER_SECOND);
            }
        }

        mRemainderSecond = mCurHour * 3600 + mCurMin * 60 + mCurSec;
        mRemainderMSec = mRemainderSecond * 1000;
    }

    /**
     * Total seconds from the fields. In hour mode this leaves out seconds, because mCurSec is zero
     * there.
     */
    public int getCountDownTime() {
        return mCurHour * 3600 + mCurMin * 60 + mCurSec;
    }

    public void setonDownCountfinishListener(onDownCountfinishListener callback) {
        mDownCountfinishListener = callback;
    }

    /**
     * Clearing the flag lets touch set the time again. In hour mode the ring returns to the minute
     * angle, and removing the runnable stops any pending tick.
     */
    public void stopCountDown() {
        isCountDown = false;
        if (!isSetSec) {
            mCircleView.updateCircleView(mCurMin * DEGREE_PER_SECOND);
        }
        handler.removeCallbacks(mUpdateUIRunnable);
    }

    /**
     * Sets the fields through setCountDownTimeBySec, then restores the remainder to the exact
     * seconds given, which the fields may not hold. Example: 3725 shows 1:02:00 but leaves 3725 in
     * mRemainderSecond.
     */
    public void updateRemainderTime(int reminderTimeSec) {
    	setCountDownTimeBySec(reminderTimeSec);
    	mRemainderSecond = reminderTimeSec;
    	mRemainderMSec = mRemainderSecond * 1000;
    }

    /**
     * Does nothing if already counting. The starting arc is a full ring when seconds are 0 or
     * hours are shown (5:00 starts full), otherwise the seconds angle (0:45 gives 270). The start
     * time and total are recorded before the first tick is posted, because that tick reads them at
     * once.
     */
    public void startCountDown() {

        if (!isCountDown) {
            isCountDown = true;
            if (isSetSec) {
                if (mCurSec == 0) {
                    mCurCountDownDegree = 360;
                } else {
                    mCurCountDownDegree = mCurSec * DEGREE_PER_SECOND;
                }
            } else {
                mCurCountDownDegree = 360;
                mCurSec = 0;
            }
            mRemainderSecond = mCurHour * 3600 + mCurMin * 60 + mCurSec;
            mRemainderMSec = mRemainderSecond * 1000;
            mStartTimeMSec = SystemClock.elapsedRealtime();
            mTotalSecond = mRemainderSecond;
            mCircleView.updateCircleView(mCurCountDownDegree);
            handler.post(mUpdateUIRunnable);
        }

    }

    public void onConfigChange() {
    }

    /**
     * Resets everything to zero and stops the ticks, then lets setDownCountTimeEvent settle the
     * labels for a zero second. It notifies the listener and only then redraws the ring at 0
     * degrees.
     */
    private void timeout() {
        Log.d(TAG, "clock view away mode time out");
        mCurCountDownDegree = 0;
        mRemainderSecond = 0;
        mRemainderMSec = 0;
        stopCountDown();
        setDownCountTimeEvent(0);

        if (null != mDownCountfinishListener) {
            mDownCountfinishListener.onFinishDownCountEvent();
        }
        mCircleView.updateCircleView(mCurCountDownDegree);
    }

    /**
     * Runs on every tick but touches the views only when the hour, minute or second changed, which
     * at 20 ms ticks is about once a second. Below one hour it switches to MIN:SEC, otherwise to
     * HR:MIN, so the mode follows the remainder as it drops under an hour.
     */
    private void updateTimeUI(int curHour, int curMin, int curSec) {
        if (curHour != mCurHour || curMin != mCurMin
                || curSec != mCurSec) {
            mCurHour = curHour;
            mCurMin = curMin;
            mCurSec = curSec;
            if (mCurHour < 1) {
                isSetSec = true;
                mMinText.setText("MIN");
                mSecText.setText("SEC");
                mMinTime.setText(formatTime(mCurMin));
                mSecTime.setText(formatTime(mCurSec));
            } else {
                isSetSec = false;
                mMinText.setText("HR");
                mSecText.setText("MIN");
                mMinTime.setText(formatTime(mCurHour));
                mSecTime.setText(formatTime(mCurMin));
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touch is ignored while counting down, but the event is still consumed.
        if (!isCountDown) {
            int mX = (int) event.getX();
            int mY = (int) event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    mCircleView.updateCircleView(mX, mY);
                    updateTimerUI(mCircleView.mCurrentDegree);
                    break;
                // On release, mPreDegree is parked at -180 after a clockwise drag or 180
                // otherwise. Angles lie in 0..360, so the first move of the next gesture can never
                // show the over-180 jump that updateTimerUI counts as a lap. This case then falls
                // through to default.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (isClockWise) {
                        mPreDegree = -180f;
                    } else {
                        mPreDegree = 180f;
                    }
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * Maps a screen point to a quadrant by its side of mCenter, with y growing downward: eQ_ONE
     * top right, eQ_TWO bottom right, eQ_THREE bottom left, eQ_FOUR top left. A point on either
     * center line falls to eQ_ONE.
     */
    private Quadrant getQuadrantByPos(float x, float y) {
        if (x > mCenter && y < mCenter) {
            return Quadrant.eQ_ONE;
        } else if (x > mCenter && y > mCenter) {
            return Quadrant.eQ_TWO;
        } else if (x < mCenter && y > mCenter) {
            return Quadrant.eQ_THREE;
        } else if (x < mCenter && y < mCenter) {
            return Quadrant.eQ_FOUR;
        }
        return Quadrant.eQ_ONE;
    }

    /**
     * Compares the point with mPrePointF. It is true only when both lie in the same quadrant and
     * either, in eQ_ONE, x or y grew, or, in eQ_TWO, x did not grow and y grew. Every other case
     * gives false.
     */
    private boolean isClockWise(float x, float y) {
        Quadrant prePointQuadrant = getQuadrantByPos(mPrePointF.x, mPrePointF.y);
        Quadrant curPointQuadrant = getQuadrantByPos(x, y);
        if (prePointQuadrant == curPointQuadrant) {
            if (curPointQuadrant == Quadrant.eQ_ONE) {
                return x > mPrePointF.x || y > mPrePointF.y;
            }
            if (curPointQuadrant == Quadrant.eQ_TWO) {
                return !(x > mPrePointF.x) && y > mPrePointF.y;
            }
        }
        return false;
    }

    /**
     * Draws the ring and the knob, reading the outer view's sizes, paint, oval and counters
     * directly. mCurrentDegree is measured clockwise from 12 o'clock.
     */
    class CircleView extends View {
        float mCurrentDegree = 0f;
        int mDragLeft = 0;
        int mDragTop = 0;
        Drawable mDragBtn = null;

        public CircleView(Context context) {
            super(context);
            mDragBtn = mContext.getResources().getDrawable(
                    R.drawable.awaymode_clock_dragbtn);

            // Puts the knob center at the top of the ring, since mCenter - mRadius equals
            // mClockMargin + mLineWidth.
            mDragLeft = (int) (mCenter - mDragWidth / 2);
            mDragTop = (int) (mClockMargin + mLineWidth - mDragWidth / 2);
        }

        /**
         * Sets the angle from a step count (15 steps give 90 degrees) and schedules a redraw
         * without moving the knob.
         */
        public void resetCircleView(int mStep) {
            mCurrentDegree = mStep * DEGREE_PER_SECOND;
            postInvalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The arc is drawn before the knob so the knob ends up on top.
            drawCircle(canvas);
            drawDragBtn(canvas);
        }

        private void drawDragBtn(Canvas canvas) {

            if (mDragBtn != null) {
                mDragBtn.setBounds(mDragLeft, mDragTop,
                        (int) (mDragLeft + mDragWidth),
                        (int) (mDragTop + mDragWidth));
                mDragBtn.draw(canvas);
                
            }
        }

        /**
         * Canvas angles start at 3 o'clock and run clockwise, so a start of -90 begins at 12
         * o'clock. Only in the last minute, or while only seconds are set, does the sweep follow
         * mCurrentDegree (15 s left draws a quarter); otherwise the ring is full.
         */
        private void drawCircle(Canvas canvas) {
            // Draw the ARC
            if (isLastMin()) {
                canvas.drawArc(mOval, -90, mCurrentDegree, false, mPaint);
            } else {
                canvas.drawArc(mOval, -90, 360, false, mPaint);
            }
        }

        /**
         * True when the point lies within mCenter plus three margins of the center, a circle
         * larger than the clock itself.
         */
        private boolean isTouchInDragBtn(int x, int y) {
            int distance = 0;
            distance = (int) Math.sqrt((x - mCenter) * (x - mCenter)
                    + (y - mCenter) * (y - mCenter));
            return distance < mCenter + mClockMargin * 3;
        }

        /**
         * Sets the angle from the touch point. With no minutes or hours set, a jump of over 180
         * degrees from mPreDegree pins the knob at 12 o'clock with angle 0. Example: dragging
         * backwards from 12 to 354 degrees holds at 0 instead of jumping to 59 seconds. Otherwise
         * the knob moves onto the ring along the line toward the finger.
         */
        public void updateCircleView(int x, int y) {
            mCurrentDegree = getRadianByPos(x, y);
            if (mCurMin == 0 && mCurHour == 0
                    && mCurrentDegree - mPreDegree > 180 && !isCountDown) {
                mCurrentDegree = 0f;
                // A point straight above the center, so the knob projects onto 12 o'clock.
                calDragBtnPosition((int) mCenter, 0);
                
                postInvalidate();
            } else {
                calDragBtnPosition(x, y);
               
                postInvalidate();
            }
        }

        /**
         * Same pinning rule for an angle given directly, as from the countdown tick or a new
         * setting; it applies only while not counting down. Otherwise the knob is placed by
         * trigonometry.
         */
        public void updateCircleView(float mDegree) {
            mCurrentDegree = mDegree;
            if (mCurMin == 0 && mCurHour == 0
                    && mCurrentDegree - mPreDegree > 180 && !isCountDown) {
                mCurrentDegree = 0f;
                calDragBtnPosition((int) mCenter, 0);
                
                postInvalidate();
            } else {
                calDragBtnPosition(mCurrentDegree);
                
                postInvalidate();
            }
        }

        /**
         * Scales the offset from the center by mRadius over its length, so the knob lands on the
         * ring in the direction of the point. Example: center 200, mRadius 150 and a touch at
         * (400, 200) give an offset of 200 and a ratio of 0.75, so the knob is centered at (350,
         * 200). Signs come from comparing x and y with mCenter.
         */
        private void calDragBtnPosition(int x, int y) {
            float diffX = Math.abs(mCenter - x);
            float diffY = Math.abs(mCenter - y);
            float radius = (float) Math.sqrt(diffX * diffX + diffY * diffY);
            float radio = mRadius / radius;
            float newX = radio * diffX;
            float newY = radio * diffY;
            if (x > mCenter) {
                mDragLeft = (int) (mCenter + newX - mDragWidth / 2);
            } else {
                mDragLeft = (int) (mCenter - newX - mDragWidth / 2);
            }
            if (y > mCenter) {
                mDragTop = (int) (mCenter + newY - mDragWidth / 2);
            } else {
                mDragTop = (int) (mCenter - newY - mDragWidth / 2);
            }
        }

        /**
         * Places the knob center at (mCenter + r sin a, mCenter - r cos a), split into halves so
         * the signs come out right on screen. Example: 90 degrees gives sin 1 and cos 0, so the
         * knob sits at 3 o'clock, at (mCenter + mRadius, mCenter).
         */
        private void calDragBtnPosition(float degree) {
            if (degree >= 0 && degree < 180) {
                mDragLeft = (int) ((int) (mCenter + mRadius
                        * Math.sin(degree * Math.PI / 180)) - mDragWidth / 2);
                
            } else {
                mDragLeft = (int) ((int) (mCenter - mRadius
                        * Math.sin((degree - 180) * Math.PI / 180)) - mDragWidth
                        / 2);
            }
            if (degree > 270 || degree < 90) {
                mDragTop = (int) ((int) (mCenter - Math.abs(mRadius
                        * Math.cos(degree * Math.PI / 180))) - mDragWidth / 2);
            } else {
                mDragTop = (int) ((int) (mCenter + Math.abs(mRadius
                        * Math.cos(degree * Math.PI / 180))) - mDragWidth / 2);
            }

        }

        /**
         * Works like getRadianByPos(int, int): it moves the point into center-based coordinates
         * with y pointing up and returns the angle in whole degrees.
         */
        public int calDegreeByPoint(int x, int y) {
            Point point = new Point();
            point.x = (int) (x - mCenter);
            point.y = (int) -(y - mCenter);
            return getRadianByPos(point);
        }

        /**
         * Converts the radian angle to degrees, truncated; 3π/4 gives 135.
         */
        public int getRadianByPos(Point point) {
            double dAngle = getRadianByPosEx(point);
            return (int) (dAngle * (180 / Math.PI));
        }

        /**
         * Returns degrees clockwise from 12 o'clock, from 0 up to under 360, truncated toward
         * zero. Screen y is negated so that up is positive.
         */
        public int getRadianByPos(int x, int y) {
            Point point = new Point();
            point.x = (int) (x-mCenter);
            point.y = (int) -(y - mCenter);
            double dAngle = getRadianByPosEx(point);
            return (int) (dAngle * (180 / Math.PI));
        }

        /**
         * Works in up-positive coordinates, numbered clockwise from 12 o'clock: eQ_ONE top right,
         * eQ_TWO bottom right, eQ_THREE bottom left, eQ_FOUR top left. A point on either axis
         * gives eQ_NONE.
         */
        public Quadrant getQuadrant(Point point) {
            if (point.x == 0 || point.y == 0) {
                return Quadrant.eQ_NONE;
            } else if (point.x > 0) {
                return (point.y > 0) ? Quadrant.eQ_ONE : Quadrant.eQ_TWO;
            } else {
                return (point.y < 0) ? Quadrant.eQ_THREE : Quadrant.eQ_FOUR;
            }
        }

        /**
         * The asin of x over the distance gives the angle from the vertical axis, in -π/2..π/2,
         * and the quadrant maps it onto a clockwise turn of 0..2π. Examples with unit offsets:
         * (1,-1) gives π/4, which becomes 3π/4; (-1,-1) gives -π/4, which becomes 5π/4; (-1,1)
         * becomes 7π/4.
         */
        private double getRadianByPosEx(Point point) {
            double dAngle = 0.0;
            if (point.x == 0 && point.y == 0) {
                return dAngle;
            }
            double Sin = point.x
                    / Math.sqrt(point.x * point.x + point.y * point.y);
            dAngle = Math.asin(Sin);
            switch (getQuadrant(point)) {
                case eQ_ONE:
                    break;
                case eQ_TWO:
                    dAngle = Math.PI - dAngle;
                    break;
                case eQ_THREE:
                    dAngle = Math.PI - dAngle;
                    break;
                case eQ_FOUR:
                    dAngle = 2 * Math.PI + dAngle;
                    break;
                // For points on an axis, straight up gives 0, down gives π and right gives π/2;
                // left uses the fixed constant below.
                case eQ_NONE:
                default:
                    if (point.x == 0 && point.y == 0) {
                        dAngle = 0.0;
                    } else if (point.x == 0) {
                        if (point.y > 0) {
                            dAngle = 0.0;
                        } else {
                            dAngle = Math.PI;
                        }
                    } else if (point.y == 0) {
                        if (point.x > 0) {
                            dAngle = Math.PI / 2;
                        } else {
                            dAngle = 4.71238899230957;
                        }
                    }
                    // Sin equal 0, y > 0 return 0 ; y < 0 return Math.PI ;
                    break;
            }
            return dAngle;
        }

    }

    /**
     * eQ_NONE marks a point that lies on an axis.
     */
    enum Quadrant {
        eQ_NONE, eQ_ONE, eQ_TWO, eQ_THREE, eQ_FOUR
    }

    /**
     * Called from timeout when the countdown reaches zero.
     */
    public static interface onDownCountfinishListener {
        public void onFinishDownCountEvent();
    }

    /**
     * While counting, true once 60000 ms or less remain; while idle, true when only seconds are
     * set. drawCircle uses it to choose between a partial and a full ring.
     */
    private boolean isLastMin() {
        return (isCountDown && mRemainderMSec <= 60000) || (!isCountDown && mCurMin == 0 && mCurHour == 0); 
    }

    /**
     * Converts the knob angle into the step under it, shows it in the right number and stores it
     * as seconds or minutes by mode. A lap is a jump of over 180 degrees across 12 o'clock: moving
     * clockwise from 350 to 5 adds a minute (or hour) through setTimeEvent(true), and moving back
     * from 5 to 350 removes one. lastIsClockwise is used because the crossing move itself compares
     * as the other direction.
     */
    public void updateTimerUI(float mDegree) {
        int curTime = (int) (mDegree / DEGREE_PER_SECOND);
        mSecTime.setText(formatTime(curTime));
        if (isSetSec) {
            mCurSec = curTime;
        } else {
            mCurMin = curTime;
        }
        if (mPreDegree <= mDegree) {
            isClockWise = true;
        } else {
            isClockWise = false;
        }
        if (lastIsClockwise && (mPreDegree - mDegree) > 180
                && mDegree < 180) {
            setTimeEvent(true);
        } else if (!lastIsClockwise
                && (mDegree - mPreDegree) > 180 && mDegree > 180) {
            setTimeEvent(false);
        }
        mPreDegree = mDegree;
        lastIsClockwise = isClockWise;
    }

    /**
     * Carries a lap into the left number. Adding at 0:59 switches to hour mode, and the hour
     * branch then makes it 1 h. Going down from 1 h in hour mode sets hour 0 and minutes to 60 and
     * returns to seconds mode, and the minute branch then makes it 59. Minutes never go below 0
     * and hours stop at 23 when adding; the remainder is rebuilt at the end.
     */
    public void setTimeEvent(boolean isAdd) {
        if (mCurHour == 0 && mCurMin == 59 && isAdd) {
            mMinText.setText("HR");
            mSecText.setText("MIN");
            mCurSec = 0;
            isSetSec = false;
        }
        if (mCurHour == 1 && !isSetSec && !isAdd) {
            mMinText.setText("MIN");
            mSecText.setText("SEC");
            mCurHour--;
            mCurMin = 60;
            isSetSec = true;
        }     
        if (isSetSec) {
            if (isAdd) {
                mCurMin++;
            } else {
                if(mCurMin > 0) mCurMin--;
            }
            mMinTime.setText(formatTime(mCurMin));
        } else {
            if (isAdd) {
                if(mCurHour < 23) mCurHour++;
            } else {
                mCurHour--;
            }
            mMinTime.setText(formatTime(mCurHour));
        }
        mRemainderSecond = mCurHour * 3600 + mCurMin * 60 + mCurSec;
        mRemainderMSec = mRemainderSecond * 1000;
        Log.w(TAG, "updatemin " + mCurMin + "sec " + mCurSec + isAdd);
        Log.w(TAG, "update mRemainderMSec=" + mRemainderMSec);
    }

    /**
     * Adjusts labels and fields for a given second value; 60 in mCurMin is a carry marker left
     * when an hour turns into minutes. In seconds mode the marker becomes 59:59, a second of 60
     * reads as 0, and a second of 59 takes off one minute, never going below 0. In hour mode a
     * second of 0 takes off one minute, and at 1 or 0 minutes borrows an hour (minutes 60 or 59),
     * dropping to seconds mode once no hours remain.
     */
    private void setDownCountTimeEvent(int curSec) {
        
        if (isSetSec) {
            if (mCurMin == 60) {
                mCurMin--;
                mCurSec = 59;
                mMinText.setText("MIN");
                mSecText.setText("SEC");
                mMinTime.setText(formatTime(mCurMin));
                mSecTime.setText(formatTime(mCurSec));
                Log.e(TAG, "ret 1");
            } else {
                // A second of 60 is treated as 0 before the other checks.
                if (curSec == 60) {
                    curSec = 0;
                }
                if (curSec == 59 ) {
                    if(mCurMin > 0) mCurMin--;
                    mMinTime.setText(formatTime(mCurMin));
                }
                mSecTime.setText(formatTime(curSec));
                mCurSec = curSec;
            }
        } else {

            if (curSec == 0) {
                if (mCurMin > 1) {
                    mCurMin--;
                    mSecTime.setText(formatTime(mCurMin));
                    if (mCurMin == 59) {
                        mMinTime.setText(formatTime(mCurHour));
                    }
                } else if (mCurMin == 1) {
                    mSecTime.setText(formatTime(0));
                    if (mCurHour > 1) {
                        mCurHour--;
                        mCurMin = 60;
                    } else {
                        mCurHour = 0;
                        mCurMin = 60;
                        isSetSec = true;
                    }
                } else {
                    if (mCurHour > 1) {
                        mCurHour--;
                        mCurMin = 59;
                        mSecTime.setText(formatTime(mCurMin));
                        mMinTime.setText(formatTime(mCurHour));
                    } else {
                        mCurHour = 0;
                        mCurMin = 60;
                        isSetSec = true;
                    }
                }
            } else {
                // The only non-zero case handled: second 60 with 1:00 left turns into 60 minutes
                // in seconds mode.
                if (curSec == 60 && mCurMin == 0
                        && mCurHour == 1) {
                    mCurMin = 60;
                    mCurHour = 0;
                    isSetSec = true;
                }

            }
        }
    }

    /**
     * Pads values below 10 to two digits: 7 shows as "07", 12 as "12".
     */
    private String formatTime(int time) {
        String mTime;
        if (time < 10) {
            mTime = "0" + String.valueOf(time);
        } else {
            mTime = String.valueOf(time);
        }
        return mTime;
    }

    /**
     * Takes its own size from the specs, which is 0 when unspecified. getChildMeasureSpec with a
     * positive size yields exactly that size, so each child except the ring view is measured at a
     * fixed size. The titles get half the width less a margin, the two numbers share what is left
     * after the colon, and the ring view gets the parent's own specs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);

        int widthSpecforTitle = getChildMeasureSpec(widthMeasureSpec, 0, width / 2
                - mClockMargin);
        int widthSpecforTimer = getChildMeasureSpec(widthMeasureSpec, 0,
                (width - mDotWidth - mClockMargin) / 2);
        if (mCircleView != null) {
            mCircleView.measure(widthMeasureSpec, heightMeasureSpec);
        }
        if (mClockbgView != null) {
            mClockbgView.measure(getChildMeasureSpec(widthMeasureSpec, 0,
                    mClockBgHeight), getChildMeasureSpec(heightMeasureSpec, 0,
                    mClockBgHeight));
        }
        if (mMinText != null)
            mMinText.measure(widthSpecforTitle, getChildMeasureSpec(
                    heightMeasureSpec, 0, mTitleHeight));
        if (mSecText != null)
            mSecText.measure(widthSpecforTitle, getChildMeasureSpec(
                    heightMeasureSpec, 0, mTitleHeight));
        if (mMinTime != null)
            mMinTime.measure(widthSpecforTimer, getChildMeasureSpec(
                    heightMeasureSpec, 0, mTimeHeight));
        if (mTwoDot != null)
            mTwoDot.measure(getChildMeasureSpec(widthMeasureSpec, 0, mDotWidth),
                    getChildMeasureSpec(heightMeasureSpec, 0, mTimeHeight));
        if (mSecTime != null)
            mSecTime.measure(widthSpecforTimer, getChildMeasureSpec(
                    heightMeasureSpec, 0, mTimeHeight));
        if (mRingerModeView != null) {
            mRingerModeView.measure(getChildMeasureSpec(widthMeasureSpec, 0,
            mSilenceWidth), getChildMeasureSpec(widthMeasureSpec, 0,
            mSilenceWidth));
        }
    }

    /**
     * The ring view covers the whole area and the background is inset by mClockMargin. The titles
     * split the width at the center below mTitleMarginTop. The numbers and colon share a
     * vertically centered band of mTimeHeight: width 600 and mDotWidth 40 give 0..280, 280..320
     * and 320..600. The ringer icon is centered horizontally, mSilenceMargin plus mClockMargin
     * above the bottom.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (mCircleView != null) {
            mCircleView.layout(0, 0, width, height);
        }
        if (mClockbgView != null) {
            mClockbgView.layout(mClockMargin, mClockMargin, width
                    - mClockMargin, height - mClockMargin);
        }
        if (mMinText != null)
            mMinText.layout(mClockMargin, mTitleMarginTop + mClockMargin, width
                    / 2,
                    mTitleMarginTop + mTitleHeight + mClockMargin);
        if (mSecText != null)
            mSecText.layout(width / 2, mTitleMarginTop + mClockMargin, width
                    - mClockMargin, mTitleMarginTop + mTitleHeight + mClockMargin);
        if (mMinTime != null)
            mMinTime.layout(0,
                    (height - mTimeHeight) / 2, (width - mDotWidth) / 2,
                    (mTimeHeight + height) / 2);
        if (mTwoDot != null)
            mTwoDot.layout((width - mDotWidth) / 2, (height - mTimeHeight) / 2,
                    (mDotWidth + width) / 2, (mTimeHeight + height) / 2);
        if (mSecTime != null)
            mSecTime.layout((mDotWidth + width) / 2,
                    (height - mTimeHeight) / 2, width,
                    (mTimeHeight + height) / 2);
        if (mRingerModeView != null) {
            mRingerModeView.layout((width - mSilenceWidth)/2, height
                    - mSilenceMargin - mSilenceWidth - mClockMargin, (width + mSilenceWidth) / 2 //right
                    , height - mSilenceMargin - mClockMargin);
        }        
    }

}
