package com.amap.mapapi.map;

import android.view.Gravity;
import android.view.View;
import android.widget.ZoomControls;

/**
 * Stand-in for the AMap 1.x map SDK's ZoomButtonsController: the map's built-in zoom buttons.
 * A tap zooms the map by one level and tells the listener.
 */
public class ZoomButtonsController {
	public interface OnZoomListener {
		void onVisibilityChanged(boolean visible);

		void onZoom(boolean zoomIn);
	}

	private final MapView mMapView;
	private ZoomControls mControls;
	private OnZoomListener mListener;
	private boolean mVisible = false;

	ZoomButtonsController(MapView mapView) {
		mMapView = mapView;
	}

	public void setOnZoomListener(OnZoomListener listener) {
		mListener = listener;
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void setVisible(boolean visible) {
		if (visible && mControls == null) {
			mControls = new ZoomControls(mMapView.getContext());
			mControls.setOnZoomInClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					zoom(true);
				}
			});
			mControls.setOnZoomOutClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					zoom(false);
				}
			});
			mMapView.addView(mControls, new MapView.LayoutParams(
					MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
					0, 0, Gravity.TOP | Gravity.RIGHT));
		}
		if (mControls != null) {
			mControls.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
		if (mVisible != visible) {
			mVisible = visible;
			if (mListener != null) {
				mListener.onVisibilityChanged(visible);
			}
		}
	}

	void layout() {
		if (mControls != null) {
			MapView.LayoutParams lp = (MapView.LayoutParams) mControls.getLayoutParams();
			lp.x = mMapView.getWidth();
			lp.y = 0;
		}
	}

	private void zoom(boolean zoomIn) {
		MapController controller = mMapView.getController();
		boolean changed = zoomIn ? controller.zoomIn() : controller.zoomOut();
		if (changed && mListener != null) {
			mListener.onZoom(zoomIn);
		}
	}
}
