package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocation (com.baidu.location), which is not served:
 * one fix with its result type, coordinates and, when asked for, the city. Called members only.
 */
public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkException = 63;
	public static final int TypeCacheLocation = 65;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;

	private int mLocType = TypeCriteriaException;
	private double mLatitude;
	private double mLongitude;
	private String mCity;
	private String mCityCode;

	public int getLocType() {
		return mLocType;
	}

	public void setLocType(int type) {
		mLocType = type;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double latitude) {
		mLatitude = latitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double longitude) {
		mLongitude = longitude;
	}

	public String getCity() {
		return mCity;
	}

	public String getCityCode() {
		return mCityCode;
	}

	/** The stand-in has no Baidu city codes: the code stays null. */
	public void setCity(String city) {
		mCity = city;
	}
}
