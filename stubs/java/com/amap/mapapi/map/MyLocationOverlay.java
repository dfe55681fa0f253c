package com.amap.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.location.LocationManagerProxy;

/**
 * Stand-in for the AMap 1.x map SDK's MyLocationOverlay: follows the device's location (GPS and
 * network providers, through LocationManagerProxy), marks it on the map with a dot, and runs a
 * runnable on the first fix.
 */
public class MyLocationOverlay extends Overlay implements LocationListener {
	private static final long MIN_TIME = 1000;
	private static final float MIN_DISTANCE = 0;

	private final Context mContext;
	private final MapView mMapView;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Point mTmpPoint = new Point();
	private Location mLastFix;
	private Runnable mFirstFixRunnable;

	public MyLocationOverlay(Context context, MapView mapView) {
		mContext = context;
		mMapView = mapView;
		mPaint.setColor(Color.BLUE);
	}

	/**
	 * Listens to every enabled provider; false when none is enabled.
	 */
	public boolean enableMyLocation() {
		LocationManagerProxy proxy = LocationManagerProxy.getInstance(mContext);
		boolean any = false;
		String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
		for (String provider : providers) {
			if (proxy.isProviderEnabled(provider)) {
				proxy.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this);
				any = true;
			}
		}
		return any;
	}

	public void disableMyLocation() {
		LocationManagerProxy.getInstance(mContext).removeUpdates(this);
	}

	public GeoPoint getMyLocation() {
		if (mLastFix == null) {
			return null;
		}
		return new GeoPoint((long) (mLastFix.getLatitude() * 1e6),
				(long) (mLastFix.getLongitude() * 1e6));
	}

	/**
	 * With a fix already known the runnable starts at once on its own thread (true); otherwise it
	 * runs on the first fix (false).
	 */
	public boolean runOnFirstFix(Runnable runnable) {
		if (mLastFix != null) {
			new Thread(runnable).start();
			return true;
		}
		mFirstFixRunnable = runnable;
		return false;
	}

	@Override
	public void onLocationChanged(Location location) {
		boolean first = mLastFix == null;
		mLastFix = location;
		if (first && mFirstFixRunnable != null) {
			Runnable r = mFirstFixRunnable;
			mFirstFixRunnable = null;
			new Thread(r).start();
		}
		mMapView.postInvalidate();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		GeoPoint p = getMyLocation();
		if (shadow || p == null) {
			return;
		}
		mapView.getProjection().toPixels(p, mTmpPoint);
		canvas.drawCircle(mTmpPoint.x, mTmpPoint.y, 8, mPaint);
	}
}
