package com.amap.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.PoiItem;

import java.util.List;

/**
 * Stand-in for the AMap 1.x map SDK's PoiOverlay: marks each PoiItem with the marker (its bottom
 * centre on the point); a tap on a marker, or showPopupWindow(index), shows one popup view for
 * that item above it. Subclasses give the popup's view, background and place.
 */
public class PoiOverlay extends Overlay {
	private final Drawable mMarker;
	private final List<PoiItem> mItems;
	private MapView mMapView;
	private View mPopup;
	private final Point mTmpPoint = new Point();
	private final Rect mTmpRect = new Rect();

	public PoiOverlay(Drawable marker, List<PoiItem> items) {
		mMarker = marker;
		mItems = items;
	}

	public void addToMap(MapView mapView) {
		mMapView = mapView;
		if (!mapView.getOverlays().contains(this)) {
			mapView.getOverlays().add(this);
		}
		mapView.invalidate();
	}

	public boolean removeFromMap() {
		if (mMapView == null) {
			return false;
		}
		closePopupWindow();
		boolean removed = mMapView.getOverlays().remove(this);
		mMapView.invalidate();
		return removed;
	}

	public boolean showPopupWindow(int index) {
		if (mMapView == null || index < 0 || index >= mItems.size()) {
			return false;
		}
		closePopupWindow();
		mPopup = getPopupView(mItems.get(index));
		Drawable background = getPopupBackground();
		if (background != null) {
			mPopup.setBackground(background);
		}
		mMapView.addView(mPopup, getLayoutParam(index));
		return true;
	}

	public void closePopupWindow() {
		if (mPopup != null && mMapView != null) {
			mMapView.removeView(mPopup);
		}
		mPopup = null;
	}

	protected Drawable getPopupBackground() {
		return null;
	}

	protected View getPopupView(PoiItem item) {
		TextView view = new TextView(mMapView.getContext());
		view.setText(item.getTitle());
		return view;
	}

	protected MapView.LayoutParams getLayoutParam(int index) {
		return new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, mItems.get(index).getPoint(), 0,
				-mMarker.getIntrinsicHeight(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	}

	protected boolean onTap(int index) {
		return showPopupWindow(index);
	}

	private Rect markerBounds(MapView mapView, GeoPoint point) {
		mapView.getProjection().toPixels(point, mTmpPoint);
		int w = mMarker.getIntrinsicWidth();
		int h = mMarker.getIntrinsicHeight();
		mTmpRect.set(mTmpPoint.x - w / 2, mTmpPoint.y - h, mTmpPoint.x + w / 2, mTmpPoint.y);
		return mTmpRect;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		for (PoiItem item : mItems) {
			mMarker.setBounds(markerBounds(mapView, item.getPoint()));
			mMarker.draw(canvas);
		}
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		mapView.getProjection().toPixels(point, mTmpPoint);
		int x = mTmpPoint.x;
		int y = mTmpPoint.y;
		// the last drawn marker lies on top, so it is hit first
		for (int i = mItems.size() - 1; i >= 0; i--) {
			if (markerBounds(mapView, mItems.get(i).getPoint()).contains(x, y)) {
				return onTap(i);
			}
		}
		return false;
	}
}
