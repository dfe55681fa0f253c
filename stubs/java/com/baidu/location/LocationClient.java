package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient, which needs Baidu's servers: it is fed by
 * the device's own location (android.location.LocationManager, the city from Geocoder). start()
 * delivers one fix to the listeners, or TypeCriteriaException when none comes within the time-out.
 */
public class LocationClient {
	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted = false;

	private final LocationListener mUpdateListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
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
	};

	private final Runnable mTimeOut = new Runnable() {
		@Override
		public void run() {
			deliver(null);
		}
	};

	public LocationClient(Context context) {
		mContext = context;
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void start() {
		if (mStarted) {
			return;
		}
		mStarted = true;
		requestLocation();
	}

	public int requestLocation() {
		if (!mStarted) {
			return 1;
		}
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		String provider = null;
		if (lm != null) {
			if (mOption.mOpenGps && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				provider = LocationManager.GPS_PROVIDER;
			} else if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				provider = LocationManager.NETWORK_PROVIDER;
			}
		}
		if (provider == null) {
			mHandler.post(mTimeOut);
			return 0;
		}
		Location last = lm.getLastKnownLocation(provider);
		if (last != null) {
			deliver(last);
		} else {
			lm.requestSingleUpdate(provider, mUpdateListener, Looper.getMainLooper());
			mHandler.postDelayed(mTimeOut, mOption.mTimeOut);
		}
		return 0;
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mTimeOut);
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (lm != null) {
			lm.removeUpdates(mUpdateListener);
		}
	}

	private void deliver(final Location location) {
		mHandler.removeCallbacks(mTimeOut);
		if (!mStarted) {
			return;
		}
		final BDLocation bd = new BDLocation();
		if (location == null) {
			notifyListeners(bd);
			return;
		}
		bd.setLocType(LocationManager.GPS_PROVIDER.equals(location.getProvider())
				? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
		// The device's coordinates are copied here unchanged. Baidu's own client gives its fixes
		// in a Chinese offset coordinate system (gcj02 or bd09ll, as its option asks). A point in
		// mainland China from this stub can therefore lie a few hundred metres from where the real
		// client would put it.
		bd.setLatitude(location.getLatitude());
		bd.setLongitude(location.getLongitude());
		if (!mOption.mNeedAddress || !Geocoder.isPresent()) {
			notifyListeners(bd);
			return;
		}
		// the geocoder may block, so the city is looked up off the main thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<Address> list = new Geocoder(mContext).getFromLocation(
							location.getLatitude(), location.getLongitude(), 1);
					if (list != null && !list.isEmpty()) {
						bd.setCity(list.get(0).getLocality());
					}
				} catch (Exception e) {
					// no city: the fix is delivered without one
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						notifyListeners(bd);
					}
				});
			}
		}).start();
	}

	private void notifyListeners(BDLocation bd) {
		if (!mStarted) {
			return;
		}
		for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners)) {
			l.onReceiveLocation(bd);
		}
	}
}
