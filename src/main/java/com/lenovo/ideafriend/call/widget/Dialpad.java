/*
 * Lays out a four-row dialpad whose three key columns can shift sideways when the device is
 * tilted. onMeasure lets LinearLayout measure first, then re-measures every row's children at
 * exact widths. Each width is a base width plus a per-column offset; the base is an even split,
 * or, while tilt mode is on, the widths captured when the last animation started. onResume reads
 * the tilt setting and registers an accelerometer listener. Readings past a threshold run a
 * ValueAnimator whose frames recompute the offsets and force a new layout.
 */
package com.lenovo.ideafriend.call.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lenovo.ideafriend.base.activity.FeatureSwitchSettingActivity;
import com.lenovo.ideafriend.R;

public class Dialpad extends LinearLayout {
    private final static String TAG = "Dialpad";
    private View mCol0View;
    private View mCol1View;
    private View mCol2View;
    private View mDeleteView;
    private ViewGroup mDeleteParenView;
    private View mParentView;
    private final Context mContext;
    private int mRowWidth;
    private int mRowHeight;
    private LinearLayout mRow0;
    private LinearLayout mRow1;
    private LinearLayout mRow2;
    private LinearLayout mRow3;
    /**
     * Base column widths; while tilt mode is on they keep the values captured at the start of the
     * last animation instead of the even split.
     */
    private int mCol0Width;
    private int mCol1Width;
    private int mCol2Width;
    private final int COLUMN_0 = 0;
    private final int COLUMN_1 = COLUMN_0 + 1;
    private final int COLUMN_2 = COLUMN_1 + 1;
    SensorManager mSensorMgr = null;
    private float MIN_LEFT_Z = -4f;
    private float MAX_RIGHT_Z = 4f;
    /**
     * Largest shift in pixels, one twelfth of the dialpad width, e.g. 720 px gives 60 and -60.
     */
    private int MIN_LEFT_WIDTH = 0;
    private int MIN_RIGHT_WIDTH = 0;
    private ValueAnimator mAnimation;
    /**
     * mWidth is the target shift for the current tilt side and mScaleWidth the animation's end
     * value. mScaleWidth0 to mScaleWidth2 are the column offsets; every branch that sets them sums
     * to zero, so the row width is kept.
     */
    private int mWidth = 0;
    private int mScaleWidth = 0;
    private int mScaleWidth0 = 0;
    private int mScaleWidth1 = 0;
    private int mScaleWidth2 = 0;
    private int mOffsetChangeValue;

    private int mDurationTiem = 250;

    private boolean mIsSensorKeyboardOpen = false;

    public Dialpad(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mOffsetChangeValue = (int) (getResources().getDisplayMetrics().density * 160);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRow0 = (LinearLayout) findViewById(R.id.row0);
        mRow1 = (LinearLayout) findViewById(R.id.row1);
        mRow2 = (LinearLayout) findViewById(R.id.row2);
        mRow3 = (LinearLayout) findViewById(R.id.row3);
        mCol0View = findViewById(R.id.dialpad_column0);
        mCol1View = findViewById(R.id.dialpad_column1);
        mCol2View = findViewById(R.id.dialpad_column2);

    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mRowWidth = mRow0.getMeasuredWidth();
        mRowHeight = mRow0.getMeasuredHeight();
        Log.i(TAG, "onMeasure mRowWidth is " + mRowWidth);
        measureRows(mRowWidth, mRowHeight);
    }

    private void measureRows(int rowWidth, int rowHeight) {

        measureRow(mRow0, mRowWidth, mRowHeight);
        measureRow(mRow1, mRowWidth, mRowHeight);
        measureRow(mRow2, mRowWidth, mRowHeight);
        measureRow(mRow3, mRowWidth, mRowHeight);

    }

    private void measureRow(LinearLayout row, int rowWidth, int rowHeight) {

        int count = row.getChildCount();
        // The width is divided by the child count, so a row needs at least one child; leftover
        // pixels are dropped, e.g. 721 / 3 = 240.
        int childWidth = rowWidth / count;

        Log.i(TAG, "measureRow  Enter count is " + count);

        for (int i = 0; i < count; i++) {
            View view = row.getChildAt(i);

            if (view == null) {
                continue;
            }

            // Only the first three children are re-measured; any further child keeps its size from
            // the superclass pass.
            if (i == COLUMN_0) {
                if ((mCol0Width == 0) || (!mIsSensorKeyboardOpen))
                    mCol0Width = childWidth;
                view.measure(MeasureSpec
                        .makeMeasureSpec(mCol0Width + mScaleWidth0, MeasureSpec.EXACTLY), MeasureSpec
                        .makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));
            } else if (i == COLUMN_1) {
                if ((mCol1Width == 0) || (!mIsSensorKeyboardOpen))
                    mCol1Width = childWidth;
                view.measure(MeasureSpec
                        .makeMeasureSpec(mCol1Width + mScaleWidth1, MeasureSpec.EXACTLY), MeasureSpec
                        .makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));
            } else if (i == COLUMN_2) {
                if ((mCol2Width == 0) || (!mIsSensorKeyboardOpen))
                    mCol2Width = childWidth;
                view.measure(MeasureSpec
                        .makeMeasureSpec(mCol2Width + mScaleWidth2, MeasureSpec.EXACTLY), MeasureSpec
                        .makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));
            }
        }
        Log.d(TAG, "mCol0Width is " + mCol0Width + "mCol1Width is " + mCol1Width + " mCol2Width is "
                + mCol2Width);
    }

    /**
     * Acts only while tilt mode is on and the parent view is visible, so setParentView must come
     * before the listener is registered.
     */
    private SensorEventListener mSensorListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent evt) {
            if (mIsSensorKeyboardOpen) {
                if (mParentView.getVisibility() == View.VISIBLE) {
                    float z = evt.values[0];
                    Dialpad.this.onSensorChanged(z);
                }

            }
        }

        public void onAccuracyChanged(Sensor s, int accuracy) {
        }
    };

    // Shifts the columns towards the side the device is tilted to
    private void onSensorChanged(float z) {
        int rightOffset = 0;
        // Computed while still zero, so a reading taken before the view has a width leaves it zero
        // and it is tried again on the next event.
        if (MIN_RIGHT_WIDTH == 0) {
            MIN_RIGHT_WIDTH = getWidth() / 12;
            MIN_LEFT_WIDTH = -MIN_RIGHT_WIDTH;
        }
        // Readings between the thresholds leave the columns where the last animation put them.
        if (z < MIN_LEFT_Z) {
            rightOffset = MIN_LEFT_WIDTH;
        } else if (z > MAX_RIGHT_Z) {
            rightOffset = MIN_RIGHT_WIDTH;
        } else {
            return;
        }

        if ((mAnimation != null) && (mAnimation.isRunning())) {

            return;
        }

        // Only a change of side animates. The first shift animates to the offset; a shift from the
        // other side animates to three times it, because the captured base already holds the old
        // shift. With 60 px on a 720 px row, tilting right ends at offsets -60, -60, +120, giving
        // 180, 180, 360. Tilting left then animates to -180 and ends at +180, 0, -180, giving 360,
        // 180, 180.
        if (mWidth != rightOffset) {
            mWidth = rightOffset;
            if (mScaleWidth != 0) {
                mScaleWidth = rightOffset * 3;
            } else {
                mScaleWidth = rightOffset;
            }

            mAnimation = ValueAnimator.ofInt(0, mScaleWidth);
            mAnimation.setDuration(mDurationTiem);
            mAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    int scaleWidth = (Integer) animation.getAnimatedValue();
                    calcColumnScaleWidth(scaleWidth);
                    requestChildLayout();
                }
            });
            mAnimation.addListener(new Animator.AnimatorListener() {

                // The current widths, old shift included, become the base the animated offsets are
                // added to.
                public void onAnimationStart(Animator animation) {
                    mCol0Width = mCol0View.getMeasuredWidth();
                    mCol1Width = mCol1View.getMeasuredWidth();
                    mCol2Width = mCol2View.getMeasuredWidth();
                }

                public void onAnimationRepeat(Animator animation) {
                }

                public void onAnimationEnd(Animator animation) {
                    calcColumnScaleWidth(mScaleWidth);
                    measureRows(mRowWidth, mRowHeight);
                }

                public void onAnimationCancel(Animator animation) {
                    Log.e("mocai_temp", "onAnimationCancel");
                }
            });
            mAnimation.start();
        }
    }

    /**
     * Except at the target shift, the first column loses the value and the last gains it. When the
     * value equals mWidth, the shift goes to one end: 60 gives -60, -60, +120, and -60 gives +120,
     * -60, -60.
     */
    private void calcColumnScaleWidth(int scaleWidth) {
        if (scaleWidth == mWidth) {
            if (mScaleWidth < 0) {
                mScaleWidth0 = -scaleWidth * 2;
                mScaleWidth1 = scaleWidth;
                mScaleWidth2 = scaleWidth;
            } else {
                mScaleWidth0 = -scaleWidth;
                mScaleWidth1 = -scaleWidth;
                mScaleWidth2 = scaleWidth * 2;
            }
        } else {
            mScaleWidth0 = -scaleWidth;
            mScaleWidth1 = 0;
            mScaleWidth2 = scaleWidth;
        }
    }

    /**
     * The fields are reset after cancel because cancelling also ends the animation, and its end
     * listener writes offsets back; with all zeros the next measure uses the even split.
     */
    public void reinstate() {
        Log.d(TAG, "reinstate enter");
        if (mAnimation != null) {
            mAnimation.cancel();
        }
        mWidth = 0;
        mScaleWidth = 0;
        mCol0Width = 0;
        mCol1Width = 0;
        mCol2Width = 0;

        mScaleWidth0 = 0;
        mScaleWidth1 = 0;
        mScaleWidth2 = 0;
        requestChildLayout();
    }

    /**
     * forceLayout drops each row's cached measure, so the requestLayout pass measures the rows
     * again with the new offsets.
     */
    private void requestChildLayout() {
        if (mRow0 != null) {
            mRow0.forceLayout();
        }
        if (mRow1 != null) {
            mRow1.forceLayout();
        }
        if (mRow2 != null) {
            mRow2.forceLayout();
        }
        if (mRow3 != null) {
            mRow3.forceLayout();
        }
        requestLayout();
    }

    public void setDeleteButton(View view) {
        mDeleteView = view;
        mDeleteParenView = (ViewGroup) mDeleteView.getParent();

    }

    public void setParentView(View view) {
        mParentView = view;
    }

    /**
     * needLandSpaceModeSwitch turns tilt mode off without resetting the columns. Otherwise the
     * setting is reread, and a switch from on to off resets them.
     */
    public void onResume(boolean needLandSpaceModeSwitch) {
        if (needLandSpaceModeSwitch) {
            mIsSensorKeyboardOpen = false;
        } else {
            boolean oldStatus = mIsSensorKeyboardOpen;
            mIsSensorKeyboardOpen = FeatureSwitchSettingActivity.isMercuryKeyboardOn(mContext);
            if (oldStatus == true && mIsSensorKeyboardOpen == false) {
                reinstate();
            }
        }
        if (mIsSensorKeyboardOpen) {
            openSensor();
        }
    }

    private void openSensor() {
        // Higher sensitivity lowers the threshold, e.g. 4 gives ±6 and 7 gives ±3.
        MAX_RIGHT_Z = 10 - FeatureSwitchSettingActivity.getMercuryKeyboardSensitivity(mContext);
        MIN_LEFT_Z = -MAX_RIGHT_Z;
        if (mSensorMgr == null) {
            mSensorMgr = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        }
        if (mSensorMgr == null)
            return;
        Sensor accelerometerSensor = null;
        accelerometerSensor = mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorMgr.registerListener(mSensorListener, accelerometerSensor,
                SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Unregisters only while tilt mode is on, matching onResume, which registers only then.
     */
    public void onPause() {
        if (mSensorMgr != null && mIsSensorKeyboardOpen) {
            mSensorMgr.unregisterListener(mSensorListener);
        }
    }

}
