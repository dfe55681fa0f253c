package com.amap.mapapi.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.amap.mapapi.core.AMapException;
import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.PoiItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap 1.x map SDK's PoiSearch, which asks AMap's servers: it looks the query
 * text up by name with the device's own android.location.Geocoder. A missing geocoder or a failed
 * lookup is an AMapException.
 */
public class PoiSearch {
	private static final int MAX_RESULTS = 50;

	/**
	 * What to search for: the text (a category and a city narrowed the SDK's server search; the device's
	 * geocoder takes the text alone).
	 */
	public static class Query {
		private final String mQueryString;

		public Query(String queryString, String category, String city) {
			mQueryString = queryString;
		}

		public String getQueryString() {
			return mQueryString;
		}
	}

	private final Context mContext;
	private final Query mQuery;

	public PoiSearch(Context context, Query query) {
		mContext = context;
		mQuery = query;
	}

	public PoiPagedResult searchPOI() throws AMapException {
		if (!Geocoder.isPresent()) {
			throw new AMapException("geocoder not present");
		}
		List<Address> addresses;
		try {
			addresses = new Geocoder(mContext).getFromLocationName(mQuery.getQueryString(),
					MAX_RESULTS);
		} catch (IOException e) {
			throw new AMapException(String.valueOf(e.getMessage()));
		} catch (IllegalArgumentException e) {
			throw new AMapException(String.valueOf(e.getMessage()));
		}
		List<PoiItem> items = new ArrayList<PoiItem>();
		if (addresses != null) {
			for (int i = 0; i < addresses.size(); i++) {
				Address a = addresses.get(i);
				if (!a.hasLatitude() || !a.hasLongitude()) {
					continue;
				}
				String title = a.getFeatureName() != null ? a.getFeatureName()
						: mQuery.getQueryString();
				String snippet = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
				items.add(new PoiItem(String.valueOf(i),
						new GeoPoint((long) (a.getLatitude() * 1e6), (long) (a.getLongitude() * 1e6)),
						title, snippet));
			}
		}
		return new PoiPagedResult(items);
	}
}
