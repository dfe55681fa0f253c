package com.lenovo.ideafriend.zxing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.zxing.zxing.camera.CameraManager;

import java.util.ArrayList;
import java.util.List;

/**
 * This view is overlaid on top of the camera preview. It darkens the area
 * outside the framing rectangle and draws lines at its corners.
 * 
 */
public final class ViewfinderView extends View {

	private CameraManager cameraManager;
	private final Paint paint;
	private Bitmap resultBitmap;
	private final int maskColor;
	private final int lineColor;
	private List<ResultPoint> possibleResultPoints;
	private Context mContext;

	// This constructor is used when the class is built from an XML resource.
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Initialize these once for performance rather than calling them every
		// time in onDraw().
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);

		lineColor = resources.getColor(R.color.viewfinder_line);
		possibleResultPoints = new ArrayList<ResultPoint>(5);
		mContext = context;
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		if (cameraManager == null) {
			return; // not ready yet, early draw before done configuring
		}
		// Null until the camera has a framing rectangle; nothing is drawn until then.
		Rect frame = cameraManager.getFramingRect();
		if (frame == null) {
			return;
		}
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// Draw the exterior (i.e. outside the framing rect) darkened
		paint.setColor(maskColor);
		canvas.drawRect(0, 0, width, frame.top, paint);
		// The +1 on bottom and right makes the mask start just past the frame edge, leaving the
		// frame's own pixel row and column undarkened.
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1,
				paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);

		// Fallback stroke width and corner length in pixels, used only when no context is held.
		int height_width = 3;
		int height_long = 72;
		if (mContext != null) {
			height_width = mContext.getResources().getDimensionPixelOffset(
					R.dimen.viewfinder_frame_line_width);
			height_long = mContext.getResources().getDimensionPixelOffset(
					R.dimen.viewfinder_frame_line_long);
		}

		paint.setColor(lineColor);
		paint.setStrokeWidth(height_width);

		// Each horizontal corner arm starts one pixel outside the frame so it meets the vertical
		// arm, e.g. left=100, long=72 runs from 99 to 171.
		canvas.drawLine(frame.left - 1, frame.top, frame.left - 1 + height_long,
				frame.top, paint);
		canvas.drawLine(frame.right + 1 - height_long, frame.top,
				frame.right + 1, frame.top, paint);
		canvas.drawLine(frame.left - 1, frame.bottom, frame.left - 1
				+ height_long, frame.bottom, paint);
		canvas.drawLine(frame.right + 1 - height_long, frame.bottom,
				frame.right + 1, frame.bottom, paint);

		// Vertical arms likewise extend one pixel beyond top or bottom so each corner closes.
		canvas.drawLine(frame.left, frame.top - 1, frame.left, frame.top
				+ height_long, paint);
		canvas.drawLine(frame.right, frame.top - 1, frame.right, frame.top
				+ height_long, paint);
		canvas.drawLine(frame.left, frame.bottom - height_long, frame.left,
				frame.bottom + 1, paint);
		canvas.drawLine(frame.right, frame.bottom - height_long,
				frame.right, frame.bottom + 1, paint);
	}

	/**
	 * Recycles any held result bitmap before dropping it, then redraws with the plain viewfinder.
	 */
	public void drawViewfinder() {
		Bitmap resultBitmap = this.resultBitmap;
		this.resultBitmap = null;
		if (resultBitmap != null) {
			resultBitmap.recycle();
		}
		invalidate();
	}

	/**
	 * Intentionally a no-op: possible result points are not collected or drawn.
	 */
	public void addPossibleResultPoint(ResultPoint point) {

	}
}
