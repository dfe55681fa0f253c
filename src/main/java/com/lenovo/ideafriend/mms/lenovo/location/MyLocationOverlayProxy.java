/*
 * Extends the map library's my-location overlay so callers can queue work for the first location
 * fix and show a popup bubble at the current position. onLocationChanged records each fix and
 * starts any runnable that runOnFirstFix stored before a fix existed. showPopupWindow then places
 * the PopupOverlay this class owns at that recorded fix. Popup text, selection and click handling
 * pass straight through to that PopupOverlay.
 */
package com.lenovo.ideafriend.mms.lenovo.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.util.Log;

import com.amap.mapapi.core.AMapException;
import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.geocoder.Geocoder;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.MyLocationOverlay;

import java.util.List;

public class MyLocationOverlayProxy extends MyLocationOverlay{
	
	private static final String TAG = "MyLocationOverlayProxy";
	/**
	 * Pending first-fix work; only one runnable is held, so a second call before any fix replaces
	 * the first.
	 */
	private Runnable mRunOnFirstFix                  = null;
	private Location mLocation;
	private MapView mMapView                         = null;
	private PopupOverlay mPopupOverlay               = null;
	private Context mContext                         = null;
	private Address mAddress                         = null;
	
	public MyLocationOverlayProxy(Context context, MapView mapView) {
		super(context, mapView);
		mMapView        = mapView;
		mContext        = context;
		mPopupOverlay   = new PopupOverlay(mContext, mMapView);
	}
	
	/**
	 * Returns true when a fix already exists and the runnable was started at once on a new thread,
	 * and false when it was stored to run later; either way it runs off the calling thread.
	 */
	@Override
	public boolean runOnFirstFix(Runnable runnable) {
		boolean ret;
		
		if (mLocation != null) {
			new Thread(runnable).start();
			ret = true;
		} else {
			mRunOnFirstFix = runnable;
			ret = false;
		}
			
		return ret;
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// The fix is recorded before the pending runnable starts, so code started from it can read
		// the fix.
		mLocation = location;
		if (mRunOnFirstFix != null) {
			new Thread(mRunOnFirstFix).start();
			// Cleared so the stored runnable fires only on the first fix after it was queued.
			mRunOnFirstFix = null;
		}		
		super.onLocationChanged(location);
	}
	
	public void setPopupMessages(String poiName, String poiAddress) {
		mPopupOverlay.setMessages(poiName, poiAddress);
	}
	
	public void setSelected(boolean selected) {
		mPopupOverlay.setSelected(selected);
	}
	
	public void showPopupWindow(boolean shown) {
		if (shown) {
			// Uses the last fix from onLocationChanged, so a fix must have arrived first; degrees
			// are scaled to integer microdegrees, so latitude 39.9 becomes 39900000.
			GeoPoint geoPoint = new GeoPoint((long)(mLocation.getLatitude() * 1e6), 
					(long)(mLocation.getLongitude() * 1e6));
			mPopupOverlay.setGeoPoint(geoPoint);
		}
		
		mPopupOverlay.show(shown);

	}
	
	public void setPopupOnClickListener(PopupOverlay.OnClickListener listener) {
		mPopupOverlay.setOnClickListener(listener);
	}
	
	private void getAddress(final double lat, final double lon) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Geocoder geoCoder = new Geocoder(mContext, null);
				try {
					Log.v(TAG, "lat: " + lat + " lon: " + lon);
					// Reverse-geocodes on a background thread, asking for up to 10 matches and
					// keeping only the first in mAddress; no result or an exception only logs and
					// leaves mAddress as it was.
					List<Address> addresses = geoCoder.getFromLocation(lat, lon, 10);
					// If we found an address...
					if (addresses != null && !addresses.isEmpty())
					{
						mAddress = addresses.get(0);
					}
					else
					{
						Log.v(TAG, "getFromLocation failed");
					}
				} catch (AMapException e) {
					Log.v(TAG, e.getErrorMessage());
					e.printStackTrace();
				}
			}
		}).start();
	}
}
