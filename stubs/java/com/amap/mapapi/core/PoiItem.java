package com.amap.mapapi.core;

/**
 * Stand-in for the AMap 1.x map SDK's PoiItem: one place found by a POI search (its point, name
 * and address line).
 */
public class PoiItem {
	private final GeoPoint mPoint;
	private final String mTitle;
	private final String mSnippet;

	public PoiItem(String poiId, GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}
}
