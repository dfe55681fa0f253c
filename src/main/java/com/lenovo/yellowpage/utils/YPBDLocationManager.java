/*
 * Keeps one LocationClient for the whole process, built on the application context by the first
 * getInstance call. Each request goes through startLocation, which drops any request in progress,
 * stores the callback, sets the client's options and starts the client. The listener then takes
 * the stored callback, stops the client and sorts the fix by its type. The stored callback is the
 * only shared state, and clearing it is how a request is cancelled.
 */
package com.lenovo.yellowpage.utils;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * One shared Baidu location client for the yellow-page screens. A request reports onStartLocate,
 * then either onLocated with the fix or onLocateFail; a new request replaces the one running.
 */
public class YPBDLocationManager {
    private static final String TAG = "YPBDLocationManager";
    /**
     * Handed to the option's setTimeOut on every request.
     */
    private static final int LOCATE_TIME_OUT = 10000;

    public interface YPLocationCallback {
        void onStartLocate();

        void onLocateFail();

        void onLocated(BDLocation location);

        Context getContext();
    }

    private static YPBDLocationManager sInstance = null;

    private final LocationClient mLocationClient;
    private YPLocationCallback mCallback = null;

    private final BDLocationListener mListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Read before stopLocation nulls mCallback. After a stop or a replaced request there
            // is no callback, and the fix is dropped.
            YPLocationCallback cb = mCallback;
            stopLocation();
            if (cb == null) {
                return;
            }
            // A null location counts as a criteria-exception type, so it takes the onLocateFail
            // branch.
            int type = (location == null) ? BDLocation.TypeCriteriaException : location.getLocType();
            Log.i(TAG, "onReceiveLocation type=" + type);
            // Only these four types count as fixes; every other type code reports a failure.
            if (type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation
                    || type == BDLocation.TypeCacheLocation || type == BDLocation.TypeOffLineLocation) {
                cb.onLocated(location);
            } else {
                cb.onLocateFail();
            }
        }
    };

    private YPBDLocationManager(Context context) {
        mLocationClient = new LocationClient(context);
        mLocationClient.registerLocationListener(mListener);
    }

    public static synchronized YPBDLocationManager getInstance(Context context) {
        if (sInstance == null) {
            // The application context keeps the first calling screen from being held by the
            // singleton.
            sInstance = new YPBDLocationManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /** A GPS-or-network fix, without the address. */
    public void getLocationFine(YPLocationCallback cb) {
        startLocation(cb, true, false);
    }

    /** A network fix with the address, for the city. */
    public void getLocationCoarseWithAddr(YPLocationCallback cb) {
        startLocation(cb, false, true);
    }

    public void stopLocation() {
        // Cleared before the client stops, so a fix delivered late finds no callback and returns
        // early.
        mCallback = null;
        if (mLocationClient.isStarted()) {
            mLocationClient.stop();
        }
    }

    private void startLocation(YPLocationCallback cb, boolean openGps, boolean needAddress) {
        // The replaced request's callback gets neither onLocated nor onLocateFail.
        stopLocation();
        mCallback = cb;

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(openGps);
        option.setIsNeedAddress(needAddress);
        option.setTimeOut(LOCATE_TIME_OUT);
        mLocationClient.setLocOption(option);

        // Called before start, so the caller hears of the start ahead of any result.
        cb.onStartLocate();
        mLocationClient.start();
    }
}
