package com.amap.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.amap.mapapi.core.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap 1.x map SDK's MapView. It draws no map tiles (nothing is fetched): it
 * keeps the centre and zoom level, lays out its child views at points (MODE_MAP) or at view
 * offsets (MODE_VIEW), draws its overlays, pans on a drag and offers a tap to the overlays.
 */
public class MapView extends ViewGroup {
	public static final int MIN_ZOOM_LEVEL = 3;
	public static final int MAX_ZOOM_LEVEL = 18;

	// metres per pixel at the equator at zoom 0, for 256-pixel tiles
	private static final double EQUATOR_METERS_PER_PIXEL = 156543.03392;
	// the scale bar that getScale() measures is this many pixels long
	private static final int SCALE_BAR_PIXELS = 100;

	/**
	 * Where a child view stands: MODE_MAP at a point (plus x/y pixels), MODE_VIEW at x/y pixels of
	 * the view; alignment says which of the child's edges or centre stands there.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int MODE_MAP = 0;
		public static final int MODE_VIEW = 1;

		public int mode = MODE_VIEW;
		public GeoPoint point;
		public int x = 0;
		public int y = 0;
		public int alignment = Gravity.TOP | Gravity.LEFT;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.mode = MODE_MAP;
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}

		public LayoutParams(int width, int height, int x, int y, int alignment) {
			super(width, height);
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private final Projection mProjection = new Projection(this);
	private final ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(this);
	private GeoPoint mCenter = new GeoPoint(0, 0);
	private int mZoomLevel = MIN_ZOOM_LEVEL;
	private final Point mTmpPoint = new Point();

	private float mDownX;
	private float mDownY;
	private float mLastX;
	private float mLastY;
	private boolean mDragging = false;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, String apiKey) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MapController getController() {
		return mController;
	}

	public Projection getProjection() {
		return mProjection;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public ZoomButtonsController getZoomButtonsController() {
		return mZoomButtonsController;
	}

	public void setBuiltInZoomControls(boolean on) {
		mZoomButtonsController.setVisible(on);
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	public int getZoomLevel() {
		return mZoomLevel;
	}

	/**
	 * The length in metres of a SCALE_BAR_PIXELS-long bar at the centre's latitude at the given
	 * zoom level.
	 */
	public int getScale(int zoomLevel) {
		double lat = Math.toRadians(mCenter.getLatitudeE6() / 1e6);
		double metersPerPixel = EQUATOR_METERS_PER_PIXEL * Math.cos(lat) / Math.pow(2, zoomLevel);
		return (int) Math.round(metersPerPixel * SCALE_BAR_PIXELS);
	}

	void moveTo(GeoPoint center) {
		mCenter = center;
		requestLayout();
		invalidate();
	}

	int zoomTo(int zoomLevel) {
		mZoomLevel = Math.max(MIN_ZOOM_LEVEL, Math.min(MAX_ZOOM_LEVEL, zoomLevel));
		requestLayout();
		invalidate();
		return mZoomLevel;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mZoomButtonsController.layout();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int x = lp.x;
			int y = lp.y;
			if (lp.mode == LayoutParams.MODE_MAP && lp.point != null) {
				mProjection.toPixels(lp.point, mTmpPoint);
				x += mTmpPoint.x;
				y += mTmpPoint.y;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int horizontal = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
			if (horizontal == Gravity.RIGHT) {
				x -= w;
			} else if (horizontal == Gravity.CENTER_HORIZONTAL) {
				x -= w / 2;
			}
			int vertical = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
			if (vertical == Gravity.BOTTOM) {
				y -= h;
			} else if (vertical == Gravity.CENTER_VERTICAL) {
				y -= h / 2;
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
			overlay.draw(canvas, this, false);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = event.getX();
				mDownY = mLastY = event.getY();
				mDragging = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
				if (!mDragging && (Math.abs(event.getX() - mDownX) > slop
						|| Math.abs(event.getY() - mDownY) > slop)) {
					mDragging = true;
				}
				if (mDragging) {
					// the map follows the finger: the new centre is the point that now lies
					// where the old centre's pixel was, shifted back by the move
					int cx = (int) (getWidth() / 2.0 - (event.getX() - mLastX));
					int cy = (int) (getHeight() / 2.0 - (event.getY() - mLastY));
					moveTo(mProjection.fromPixels(cx, cy));
					mLastX = event.getX();
					mLastY = event.getY();
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (!mDragging) {
					GeoPoint p = mProjection.fromPixels((int) event.getX(), (int) event.getY());
					for (int i = mOverlays.size() - 1; i >= 0; i--) {
						if (mOverlays.get(i).onTap(p, this)) {
							break;
						}
					}
				}
				mDragging = false;
				return true;
			case MotionEvent.ACTION_CANCEL:
				mDragging = false;
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0,
				Gravity.TOP | Gravity.LEFT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}
}
