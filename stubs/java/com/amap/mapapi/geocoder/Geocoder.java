package com.amap.mapapi.geocoder;

import android.content.Context;
import android.location.Address;

import com.amap.mapapi.core.AMapException;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the AMap 1.x map SDK's Geocoder, which asks AMap's servers: it hands the lookup to
 * the device's own android.location.Geocoder. A missing geocoder or a failed lookup is an
 * AMapException, as the SDK's network errors were.
 */
public class Geocoder {
	private final Context mContext;

	public Geocoder(Context context) {
		this(context, null);
	}

	public Geocoder(Context context, String key) {
		mContext = context;
	}

	public List<Address> getFromLocation(double latitude, double longitude, int maxResults)
			throws AMapException {
		if (!android.location.Geocoder.isPresent()) {
			throw new AMapException("geocoder not present");
		}
		try {
			return new android.location.Geocoder(mContext).getFromLocation(latitude, longitude,
					maxResults);
		} catch (IOException e) {
			throw new AMapException(String.valueOf(e.getMessage()));
		} catch (IllegalArgumentException e) {
			throw new AMapException(String.valueOf(e.getMessage()));
		}
	}
}
