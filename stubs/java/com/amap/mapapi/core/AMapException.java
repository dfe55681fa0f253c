package com.amap.mapapi.core;

/**
 * Stand-in for the AMap 1.x map SDK's AMapException: a lookup (geocode, POI search) that failed,
 * with its reason.
 */
public class AMapException extends Exception {
	private static final long serialVersionUID = 1L;

	public AMapException(String errorMessage) {
		super(errorMessage);
	}

	public String getErrorMessage() {
		return getMessage();
	}
}
