package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's LocationClientOption: whether GPS may be used, whether
 * the city is wanted, and how long a fix may take. Called members only.
 */
public class LocationClientOption {
	boolean mOpenGps = false;
	boolean mNeedAddress = false;
	int mTimeOut = 10000;

	public void setOpenGps(boolean open) {
		mOpenGps = open;
	}

	public void setIsNeedAddress(boolean need) {
		mNeedAddress = need;
	}

	public void setTimeOut(int timeOut) {
		mTimeOut = timeOut;
	}
}
