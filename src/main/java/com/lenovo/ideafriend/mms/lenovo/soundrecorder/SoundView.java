/*
 * Draws a mirrored bar graph of the recorder's current loudness. Each bar is drawn twice, once
 * from the left edge and once from the right, so the bars meet in the middle. The drawing uses a
 * fixed table of base heights, scaled by the latest amplitude and a pixel-per-dp factor. While the
 * recorder's state equals 1, each draw schedules the next one, so the view animates on its own.
 * setRecorder must be called before the first draw.
 */
package com.lenovo.ideafriend.mms.lenovo.soundrecorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.lenovo.ideafriend.R;

import java.util.Random;

public class SoundView extends View {
    private Recorder mRecorder;

    /**
     * Not read anywhere in this class.
     */
    private static final int LINE_BOUND = 3;
    /**
     * Bar spacing in pixels. The value -1 means it has not been computed yet, and onDraw computes
     * it once from the measured width.
     */
    private float LINE_SPACE = -1;
    private static final int[] HEIGHT = {
            14, 30, 22, 12, 18, 24, 34, 26, 14, 16, 22, 32, 42, 56, 66, 66, 46, 30, 20, 16, 20, 24, 28, 38
    };
    private float mPercent = 0;
    /**
     * Pixels per dp, rounded to an int. At density 2.75 this is (int)(2.75 + 0.5) = 3.
     */
    private int mDpToPxRatio;
    Random mRandom;
    Paint mPaint;

    public SoundView(Context context) {
        this(context, null, 0);
    }

    public SoundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRandom = new Random();
        mPaint = new Paint();
        mPaint.setColor(getContext().getResources().getColor(R.color.sound_recorder_line_color));
        mPaint.setStrokeWidth(3);
        mDpToPxRatio = dp2px(1);
    }

    private int dp2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public SoundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setRecorder(Recorder recorder) {
        mRecorder = recorder;
    }

    /**
     * The view redraws, but onDraw replaces mPercent with the recorder's amplitude, so the value
     * set here lasts only until that draw.
     */
    public void setCurrentPercent(float per) {
        mPercent = per;
        invalidate();
    }

    protected void onDraw(Canvas canvas) {
        if (LINE_SPACE == -1) {
            // For example, with a width of 1080 px and a ratio of 3, the spacing is (1080 - 255) /
            // 48 = 17.1875 px, so the 24 bars from each side fill the space before the centre.
            LINE_SPACE = (float) (getMeasuredWidth() - 85 * mDpToPxRatio) / (HEIGHT.length * 2);
        }
        long s = System.currentTimeMillis();
        super.onDraw(canvas);
        float draw_x = LINE_SPACE;
        // Scales the raw amplitude by 1/32768. An amplitude of 16384 gives 0.5.
        mPercent = (float) mRecorder.getMaxAmplitude() / 32768.0f;
        float half_of_height = getMeasuredHeight() / 2f;
        int width = getMeasuredWidth();
        float tempRatio = mPercent * mDpToPxRatio;
        for (int i = 0; i < HEIGHT.length; i++) {
            if(mPercent >0.9){
                canvas.drawLine(draw_x, half_of_height - HEIGHT[i] * tempRatio / 2, draw_x, half_of_height + HEIGHT[i]
                        * tempRatio / 2, mPaint);
                
                canvas.drawLine(width - draw_x, half_of_height - HEIGHT[i] * tempRatio / 2, width - draw_x, half_of_height + HEIGHT[i]
                        * tempRatio / 2, mPaint);
            }else{
                // Below 0.9, each bar is randomly drawn at either one or two times its scaled
                // height, so the graph flickers even at a steady level.
                int k = mRandom.nextInt(2) + 1;
                canvas.drawLine(draw_x, half_of_height - HEIGHT[i] * tempRatio * k / 2, draw_x, half_of_height + HEIGHT[i]
                        * tempRatio * k / 2, mPaint);
                canvas.drawLine(width - draw_x, half_of_height - HEIGHT[i] * tempRatio * k / 2, width - draw_x, half_of_height + HEIGHT[i]
                        * tempRatio * k / 2, mPaint);

            }
            draw_x += LINE_SPACE;
        }
        
        if(mRecorder.mState == 1){
            postInvalidateDelayed(120);
        }
        Log.v("SoundView","uses="+(System.currentTimeMillis()-s)+", mRecorder.getMaxAmplitude()="+mRecorder.getMaxAmplitude());
    }
}
