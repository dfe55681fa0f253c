/*
 * Gets a one-shot device location from the GPS or network provider and can resolve a location to a
 * city name. Callers call setOnFirstLocated, then isProviderEnable to refresh provider flags
 * (optionally prompting to open location settings), then enableLocation to start updates and
 * timeouts, and disableLocation when done. The listeners store each fix and call
 * notifyFirstLocated. That reports once per armed callback, preferring GPS over network and
 * passing null when neither exists, then clears the callback. getCity geocodes on a worker thread
 * and posts back through mHandler, so onGetCity runs on the handler's thread.
 */
package com.lenovo.yellowpage.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.lenovo.ideafriend.R;

import java.io.IOException;
import java.util.List;

/**
 * this Yellowpage LocationManager
 */
public class YellowLocationManager {
    private static final String TAG = "YellowLocationManager";
    /**
     * Message ids for mHandler; the timeout id is shared by both providers' timers.
     */
    private static final int MESSAGE_GPS_LOCATE_TIME_OUT = 1000;
    private static final int MESSAGE_GET_CITY = 1001;

    /**
     * onLocated gets the first fix or null, and onSetting fires when the user opens location
     * settings from the prompt. onGetCity gets the geocoded locality, which may be null.
     */
    public interface LocationCallback {

        void onLocated(String mode, Location location);

        void onSetting();
        
        void onGetCity(String city);
    }

    private Context mContext = null;

    private LocationManager mGpsLocationManager = null;

    private LocationManager mNetworkLocationManager = null;

    /**
     * Cleared after its first onLocated call, so later fixes and timeouts report nothing;
     * setOnFirstLocated re-arms it.
     */
    private LocationCallback mFirstLocatedCallback = null;

    /**
     * Unlike mFirstLocatedCallback this is never cleared, so every getCity call reports to it.
     */
    private LocationCallback mCityCallback = null;

    private Location mGpsLocation = null;

    private Location mNetworkLocation = null;

    private String mCity = null;
    
    private boolean mIsGpsLocationEnabled = false;

    private boolean mIsNetworkLocationEnalbed = false;

    /**
     * Delay in milliseconds before the timeout message forces a report. With 3000, a caller that
     * has no fix after 3 seconds receives onLocated with a null location.
     */
    private int mLocateTimer = 3000;

    /**
     * Gps LocationListener, it will be notified when Gps location is changed.
     */
    private LocationListener mGpsListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.e(TAG, provider + "onProviderEnabled");
            // compareTo returning 0 means the provider name matches exactly.
            if (provider.compareTo(LocationManager.GPS_PROVIDER) == 0) {
                mIsGpsLocationEnabled = true;
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.e(TAG, provider + "onProviderDisabled");
            if (provider.compareTo(LocationManager.GPS_PROVIDER) == 0) {
                mIsGpsLocationEnabled = false;
            }

            // A disabled provider forces an immediate report, which carries null if no fix has
            // arrived yet.
            notifyFirstLocated();
        }

        @Override
        public void onLocationChanged(Location location) {
            Log.v(TAG, "GPS Provider onLocationChanged");
            mGpsLocation = location;

            // The first fix ends the wait. Later fixes are still stored but not reported once the
            // callback is cleared.
            notifyFirstLocated();
        }
    };

    /**
     * Network LocationListener, it will be notified when Network location is
     * changed.
     */
    private LocationListener mNetworkListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.e(TAG, provider + "onProviderEnabled");
            if (provider.compareTo(LocationManager.NETWORK_PROVIDER) == 0) {
                mIsNetworkLocationEnalbed = true;
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.e(TAG, provider + "onProviderDisabled");
            if (provider.compareTo(LocationManager.NETWORK_PROVIDER) == 0) {
                mIsNetworkLocationEnalbed = false;
            }

            notifyFirstLocated();
        }

        @Override
        public void onLocationChanged(Location location) {
            Log.v(TAG, "Network Provider onLocationChanged, mIsGpsLocationEnabled: " + mIsNetworkLocationEnalbed);
            mNetworkLocation = location;
            
            notifyFirstLocated();
        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the manager, so that
     * thread needs a Looper. Messages posted from getCity's worker thread are then handled on it.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.v(TAG, "msg=" + msg.what);
            switch (msg.what) {
            case MESSAGE_GPS_LOCATE_TIME_OUT:
                notifyFirstLocated();
                break;
            // mCity is delivered even if geocoding failed, so onGetCity may get null or the city
            // from an earlier lookup.
            case MESSAGE_GET_CITY:
                if (mCityCallback != null) {
                    mCityCallback.onGetCity(mCity);
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Constructor of LocationManager, it is used to get Gps location and
     * network location.
     * 
     * @param context: Context.
     */
    public YellowLocationManager(Context context) {
        // The GPS manager is fetched only when the GPS flag is already set. The network manager is
        // always fetched, and every network call below uses it.
        mContext = context;
        if (mIsGpsLocationEnabled) {
            mGpsLocationManager = (LocationManager) this.mContext
                    .getSystemService(Context.LOCATION_SERVICE);
        }
            
        mNetworkLocationManager = (LocationManager) this.mContext
                .getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * This function tells whether GPS or NETWORK is enabled. If neither is
     * enalbed and bCheck is set, the user is prompted to enable it and can be
     * redirected to location source settings.
     * 
     * @param bCheck, whether to prompt the user when no provider is enabled.
     * @return true if GPS or NETWORK is enabled, otherwise false.
     */
    public boolean isProviderEnable(boolean bCheck) {
        // Re-reads the flags from the system, so the answer reflects current settings rather than
        // earlier listener events.
        if (mIsGpsLocationEnabled) {
            mIsGpsLocationEnabled = mGpsLocationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        mIsNetworkLocationEnalbed = mNetworkLocationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (mIsGpsLocationEnabled || mIsNetworkLocationEnalbed) {
            return true;
        } else {
            // Without bCheck the method simply returns false and shows no dialog.
            if (bCheck) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.yp_open_location_title)
                    .setMessage(R.string.yp_open_location_content);

            AlertDialog progress_dialog = builder.create();

            progress_dialog.setButton(AlertDialog.BUTTON_POSITIVE, mContext
                    .getResources().getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent locatinIntent = new Intent();
                            locatinIntent
                                    .setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            locatinIntent
                                    .addCategory(Intent.CATEGORY_DEFAULT);
                            // FLAG_ACTIVITY_NEW_TASK lets the settings screen start even when
                            // mContext is not an Activity.
                            locatinIntent
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                            mContext.startActivity(locatinIntent);
                            if (mFirstLocatedCallback != null) {
                                mFirstLocatedCallback.onSetting();
                            }
                        }
                    });

            progress_dialog.setButton(AlertDialog.BUTTON_NEGATIVE, mContext
                    .getResources().getString(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling reports at once. With no stored fix the callback gets a
                            // null location, which tells the caller that locating failed.
                            notifyFirstLocated();
                        }
                    });

            progress_dialog.show();
            }

            // Returns false even while the dialog is still open; the user's choice arrives later
            // through onSetting or onLocated.
            return false;
        }
    }

    /**
     * Requests location updates from the enabled providers and starts a
     * time-out timer for each of them.
     * 
     * @return whether the NETWORK provider is enabled.
     */
    public boolean enableLocation() {
        if (mIsGpsLocationEnabled) {
            mIsGpsLocationEnabled = mGpsLocationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            // Asks for updates at most every 1000 ms with no minimum distance, so any movement
            // yields a new fix.
            mGpsLocationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 1000, 0.0f, mGpsListener);
            // start a timer to notify when time out.
            mHandler.sendEmptyMessageDelayed(MESSAGE_GPS_LOCATE_TIME_OUT,
                    mLocateTimer);
            
        }
        
        // The network flag is re-read here, so calling enableLocation without isProviderEnable
        // still uses the current setting.
        mIsNetworkLocationEnalbed = mNetworkLocationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Each enabled provider posts its own timeout, so notifyFirstLocated may run twice from
        // timers. The second call finds the callback already cleared and does nothing.
        if (mIsNetworkLocationEnalbed) {
            mNetworkLocationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 1000, 0.0f,
                    mNetworkListener);
            // start a timer to notify when time out.
            mHandler.sendEmptyMessageDelayed(MESSAGE_GPS_LOCATE_TIME_OUT,
                    mLocateTimer);
        }
        
        // Only the network flag is returned: false means no network updates were requested,
        // whatever GPS did.
        return mIsNetworkLocationEnalbed;
    }

    /**
     * Remove location updates.
     */
    public void disableLocation() {
        // remove update
        if (mIsGpsLocationEnabled) {
            mGpsLocationManager.removeUpdates(mGpsListener);
            mGpsLocation = null;
        }
        
        // Clearing the stored fixes keeps a later notifyFirstLocated from reporting a location
        // from an earlier session; pending timeout messages stay queued.
        mNetworkLocationManager.removeUpdates(mNetworkListener);
        mNetworkLocation = null;
    }

    /**
     * Set the call back for first located.
     * @param callback first location listener.
     */
    public void setOnFirstLocated(LocationCallback callback) {
        // The same object receives both the first-location report and the city report.
        mFirstLocatedCallback = callback;
        mCityCallback = callback;
    }

    /**
     * this function will be called when location changed, so this function
     * will notify the caller with non-null location.
     */
    public void notifyFirstLocated() {
        // The order of checks makes GPS win when both fixes exist.
        if (mFirstLocatedCallback != null) {
            if (null != mGpsLocation) {
                mFirstLocatedCallback.onLocated(LocationManager.GPS_PROVIDER, mGpsLocation);
                mFirstLocatedCallback = null;
            } else if (null != mNetworkLocation) {
                mFirstLocatedCallback.onLocated(LocationManager.NETWORK_PROVIDER,
                        mNetworkLocation);
                mFirstLocatedCallback = null;
            } else {
                // pass a null location to inform that it failed.
                mFirstLocatedCallback.onLocated(LocationManager.NETWORK_PROVIDER,
                        null);
                mFirstLocatedCallback = null;
            }
        }
    }
    
    /**
     * Geocoder.getFromLocation is a blocking call, so it runs on a new thread and the result
     * returns through MESSAGE_GET_CITY.
     */
    public void getCity(final Location location) {
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                Geocoder gc = new Geocoder(mContext);
                try {
                    // The lookup runs only while a network fix is stored. It uses the coordinates
                    // of the location argument and asks for at most one address.
                    if (mNetworkLocation != null) {
                        List<Address> locationList = gc.getFromLocation(
                                location.getLatitude(), location.getLongitude(), 1);
                        if (null != locationList && locationList.size() > 0) {
                            Address address = locationList.get(0);
                            if(null != address) {
                                // getLocality can return null, which is then passed on to
                                // onGetCity.
                                mCity = address.getLocality();
                            }
                        }
                    }
                } catch (IOException e) {
                    Log.v(TAG,e.getMessage());
                    e.printStackTrace();
                }
                // Posted after the try block, including after an IOException, so that failure
                // still produces an onGetCity call.
                mHandler.sendEmptyMessage(MESSAGE_GET_CITY);
            }
        }).start();
    }

}
