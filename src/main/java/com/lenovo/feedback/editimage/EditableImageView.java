/*
 * An ImageView that lets the user draw red freehand strokes over the image it shows, then returns
 * the image with the strokes burned in as a bitmap. Touches go to a GestureDetector. A down event
 * commits any stroke still in progress and starts a new Path, scrolls extend that Path, and the
 * next down or saveAllPain commits it to the paths list. onDraw paints the drawing cache, the live
 * path and all committed paths, while getCache draws only committed paths into the cache. A long
 * press wipes every stroke, and a double tap is passed to an optional OtherGestureListener.
 */
package com.lenovo.feedback.editimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class EditableImageView extends ImageView {
    /**
     * Stroke width in pixels, applied through userPaint to both the live and the committed
     * strokes.
     */
    private static final int USER_PAINT_WIDTH = 5;
    /**
     * Minimum movement in pixels on either axis before a scroll point is added to the stroke.
     */
    private static final float TOUCH_TOLERANCE = 4;

    private Context mContext;
    private GestureDetector mGesture;
    private OtherGestureListener mGestureOtherListener;

    private Paint userPaint;

    private float mX, mY;
    private Path mPath;
    /**
     * Committed strokes, redrawn on every onDraw and burned into the bitmap by getCache.
     */
    private List<Path> paths;
    private Matrix pathMatrix;
    /**
     * Set by any down event, even a tap that draws nothing, and cleared only by clearAllPain.
     */
    private boolean mHasDraw;

    public EditableImageView(Context context) {
        super(context);

        mContext = context;
        mGesture = new GestureDetector(mContext, mGestureListener);
        mGestureOtherListener = null;
        initView();
    }

    public EditableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        mGesture = new GestureDetector(mContext, mGestureListener);
        mGestureOtherListener = null;
        initView();
    }

    public void setOtherGesture(OtherGestureListener gestureOtherListener) {
        mGestureOtherListener = gestureOtherListener;
    }

    public boolean isNotDraw() {
        return !mHasDraw;
    }

    /**
     * Drops both the live stroke and all committed strokes, so isNotDraw returns true afterwards.
     */
    public void clearAllPain() {
        mPath.reset();
        paths.clear();
        mHasDraw = false;
        invalidate();
    }

    private void initView() {
        mPath = new Path();
        paths = new ArrayList<Path>();
        userPaint = new Paint(Paint.DITHER_FLAG);
        userPaint.setColor(Color.RED);
        userPaint.setStyle(Paint.Style.STROKE);
        userPaint.setStrokeJoin(Paint.Join.ROUND);
        userPaint.setStrokeCap(Paint.Cap.ROUND);
        userPaint.setStrokeWidth(USER_PAINT_WIDTH);
        pathMatrix = new Matrix();
        // Required so that getDrawingCache in onDraw and getCache can build a bitmap of the view.
        setDrawingCacheEnabled(true);
        mHasDraw = false;
        mX = 0;
        mY = 0;
    }

    /**
     * Draws all finished paths onto the drawing cache and returns it.
     */
    public Bitmap getCache() {
        // The strokes are drawn into the cache bitmap itself, so the caller gets the view's own
        // cache object with the strokes added, or null when no cache can be built.
        Bitmap pathBitmap = getDrawingCache();
        if (pathBitmap == null) {
            return null;
        }
        Canvas bmpCanvas = new Canvas(pathBitmap);
        for (Path p : paths) {
            bmpCanvas.drawPath(p, userPaint);
        }
        return pathBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // When the cache is null or recycled, only the image drawn by super.onDraw appears and no
        // strokes are shown.
        Bitmap image = getDrawingCache();
        if (image != null && !image.isRecycled()) {
            canvas.drawBitmap(image, pathMatrix, userPaint);
            canvas.drawPath(mPath, userPaint);

            for (Path p : paths) {
                canvas.drawPath(p, userPaint);
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true regardless of the detector's answer keeps this view receiving the rest of
        // the gesture, including the move events that feed onScroll.
        mGesture.onTouchEvent(event);
        return true;
    }

    private void touchStart(float x, float y) {
        // A fresh Path is needed because the previous one may already be held in paths, and
        // resetting it would erase a committed stroke.
        mPath = new Path();

        mPath.moveTo(x, y);
        mX = x;
        mY = y;

    }

    private void touchMove(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        // Points closer than the tolerance are skipped and mX/mY stay put. For example, from
        // (10,10), a move to (12,13) is ignored, while (15,11) adds a curve with control point
        // (10,10) ending at (12.5,10.5).
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }

    }

    private void touchUp() {
        // A tap with only a moveTo leaves the path empty, so it is not committed.
        if (!mPath.isEmpty()) {
            mPath.lineTo(mX, mY);
            // Maps the stroke by the same matrix used to draw the cache bitmap, so it lines up
            // with the image.
            mPath.transform(pathMatrix);
            paths.add(mPath);
        }

    }

    /**
     * Commits the stroke still in progress, which otherwise would only be committed by the next
     * down event.
     */
    public void saveAllPain() {
        touchUp();
    }

    GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            mHasDraw = true;
            // Commits the previous stroke before touchStart replaces mPath.
            touchUp();
            touchStart(e.getX(), e.getY());
            invalidate();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            clearAllPain();
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            touchMove(e2.getX(), e2.getY());
            invalidate();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (mGestureOtherListener != null)
                mGestureOtherListener.onDoubleTap();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.i("yanxq3", "up");
            return true;
        }

    };

    public interface OtherGestureListener {
        void onDoubleTap();
    }

}
