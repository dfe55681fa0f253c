package com.amap.mapapi.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap 1.x map SDK's LocationManagerProxy: one per process, over the device's
 * android.location.LocationManager. It keeps the listeners registered through it, so destory()
 * can take them all off again.
 */
public class LocationManagerProxy {
	private static LocationManagerProxy sInstance;

	private final LocationManager mLocationManager;
	private final List<LocationListener> mListeners = new ArrayList<LocationListener>();

	private LocationManagerProxy(Context context) {
		mLocationManager = (LocationManager) context.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new LocationManagerProxy(context);
		}
		return sInstance;
	}

	public boolean isProviderEnabled(String provider) {
		return mLocationManager != null && mLocationManager.isProviderEnabled(provider);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			LocationListener listener) {
		if (mLocationManager == null) {
			return;
		}
		mLocationManager.requestLocationUpdates(provider, minTime, minDistance, listener,
				Looper.getMainLooper());
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeUpdates(LocationListener listener) {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(listener);
		}
		mListeners.remove(listener);
	}

	public void destory() {
		for (LocationListener l : new ArrayList<LocationListener>(mListeners)) {
			removeUpdates(l);
		}
		synchronized (LocationManagerProxy.class) {
			if (sInstance == this) {
				sInstance = null;
			}
		}
	}
}
