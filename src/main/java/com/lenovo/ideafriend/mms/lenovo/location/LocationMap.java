/*
 * Lets the user pick a location on a map and returns it to the caller. There are three possible
 * sources: the device's first location fix, a point the user long-presses, or a point-of-interest
 * search result. All of them feed one selection state: mInterestLocationSelected,
 * mCacheSelectedPoint and mCacheSelectedPoiItem. Geocoding, searching and page fetches run on
 * short-lived threads and report back as messages to mHandler, which updates overlays, dialogs and
 * buttons on the main thread. Pressing Done hides the other overlays, snapshots the map to a
 * private JPEG and resolves a text description. The result intent then carries the image URI, the
 * description and a map link. onResume registers the GNSS and data-connection listeners, and
 * onPause removes them.
 */
package com.lenovo.ideafriend.mms.lenovo.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.mapapi.core.AMapException;
import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.PoiItem;
import com.amap.mapapi.geocoder.Geocoder;
import com.amap.mapapi.location.LocationManagerProxy;
import com.amap.mapapi.map.MapActivity;
import com.amap.mapapi.map.MapController;
import com.amap.mapapi.map.Projection;
import com.amap.mapapi.map.ZoomButtonsController;
import com.amap.mapapi.poisearch.PoiPagedResult;
import com.amap.mapapi.poisearch.PoiSearch;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.utils.StaticUtility1;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * The activity is its own click, touch, zoom and GPS-status listener, so the buttons, the map view
 * and the zoom controller all route into the methods below.
 */
public class LocationMap extends MapActivity implements View.OnClickListener,
        View.OnTouchListener, ZoomButtonsController.OnZoomListener,GpsStatus.Listener{
    /**
     * Tag for the Log calls below; DEBUG is a compile-time constant, so every Log.v guarded by it
     * is always reached.
     */
    private static final String TAG = "LocationMap";
    private static final boolean DEBUG = true;
    /**
     * Keys in the default shared preferences. They carry the map center, zoom and search city from
     * one session's onDestroy to the next onCreate.
     */
    private static final String LOC_PER_MAP_CENTER_LATI = "LOC_PER_MAP_CENTER_LATI";
    private static final String LOC_PER_MAP_CENTER_LONG = "LOC_PER_MAP_CENTER_LONG";
    private static final String LOC_PER_MAP_ZOOM = "LOC_PER_MAP_ZOOM";
    private static final String LOC_PER_LAST_CITY = "LOC_PER_LAST_CITY";
    /**
     * Fallback city used by getInitCity when nothing is stored. It is passed as the city to
     * PoiSearch.Query until getCity replaces mCurrCity from a location fix.
     */
    private static final String LOC_LAST_CITY = "010";

    /**
     * Handler code posted 500 ms after a touch-down. It becomes a long click only if neither a
     * move beyond LONG_CLICK_MOVE_DISTANCE_ALLOW nor a lift removes it first.
     */
    private static final int MAPVIEW_USER_LONG_CLICK = 1008;
    /**
     * Pixels subtracted from the raw touch-down Y before Projection.fromPixels turns it into a map
     * point in the long-click branch.
     */
    private static final int MAPVIEW_SCREEN_OFFSET_Y = 38;
    /**
     * Allowed drift per axis in raw pixels. A 6 px move on either axis cancels a pending long
     * click, while a 5 px move does not.
     */
    private static final int LONG_CLICK_MOVE_DISTANCE_ALLOW = 5;

    /**
     * Message codes understood by mHandler; each background result and each timer reaches the main
     * thread as one of these.
     */
    private static final int MY_LOCATION = 1000;
    private static final int POISEARCH = 1001;
    private static final int POISEARCH_CHANGE_PAGE = 1002;
    private static final int UPDATE_POIOVERLAY = 1005;
    private static final int GET_CURRENT_LOCATION_ADDRESS = 1006;
    private static final int GET_USER_LONG_CLICK_LOCATION_ADDRESS = 1007;
    private static final int PREPARE_FOR_RESULT_DONE = 1009;
    private static final int LOCATE_TIME_OUT = 1004;
    private static final int ERROR = 1003;

    /**
     * Status values that getAddress puts in Message.arg2. The receiving branch uses them to choose
     * between showing a name, a placeholder or a network error.
     */
    private static final int ERROR_NONE = 0;
    private static final int ERROR_GENERIC = 1;
    private static final int ERROR_NETWORK_NOT_AVAILABLE = 2;
    private static final int ERROR_GET_ADDRESS_NULL = 3;

    /**
     * Milliseconds before LOCATE_TIME_OUT fires if no first fix has removed it; 60000 ms is one
     * minute.
     */
    private static final int LOCATE_TIMER = 60000;

    /**
     * Zoom used when none is stored. Search results are always shown at level 13 instead.
     */
    private static final int LOC_MAP_CONTROLLER_DEFAULT_ZOOM = 12;
    private static final int LOC_MAP_CONTROLLER_DEFAULT_SEARCH_ZOOM = 13;
    /**
     * Default map center in millionths of a degree, the unit GeoPoint takes. It is used until
     * onDestroy has stored a center.
     */
    private static final int LOC_MAP_CONTROLLER_DEFAULT_CENTER_LATI = 39909230;
    private static final int LOC_MAP_CONTROLLER_DEFAULT_CENTER_LONG = 116397428;

    /**
     * Thumbnails are named prefix + milliseconds + ".jpg" in the app's files directory. The
     * filename filter matches this same pattern, so earlier thumbnails can be found and deleted.
     */
    private static final String LOCATION_THUMBNAIL_FILE_NAME_START = "location_thumbnail_";
    private static final String LOCATION_THUMBNAIL_FILE_TYPE = ".jpg";
    /**
     * 100 is both the default JPEG quality and an exclusive upper bound: onCreate accepts a
     * quality from the intent only in the range 1 to 99.
     */
    private static final int LOCATION_THUMBNAIL_FILE_COMPRESS_QUALITY = 100;

    /**
     * Which source the Done button will return. NONE goes with Done being disabled.
     */
    private static final int LOCATION_SELECTED_TYPE_CURRENT = 0;
    private static final int LOCATION_SELECTED_TYPE_LONG_CLICK = 1;
    private static final int LOCATION_SELECTED_TYPE_SEARCH = 2;
    private static final int LOCATION_SELECTED_TYPE_NONE = -1;

    /**
     * Public extra keys: THUMBNAIL_QUALITY is read from the starting intent, while DESCRIPTION and
     * URL are written into the result intent.
     */
    public static final String DESCRIPTION = "DESCRIPTION";
    public static final String THUMBNAIL_QUALITY = "THUMBNAIL_QUALITY";
    private static final String GOOGLE_MAP_URL_Q = "http://ditu.google.cn/maps?q=%s,%s";
    /**
     * Filled with the selected latitude and longitude in decimal degrees when the result is built.
     */
    private static final String GOOGLE_MAP_URL = "http://ditu.google.cn/?ll=%s,%s";
    public static final String URL = "GOOGLE_MAP_URL";

    private MyMapView mMapView;
    private MapController mMapController;
    private MyPoiOverlay mPoiOverlay;
    private PopupOverlay mLongClickLocationOverlay;

    private Button mDoneButton = null;
    private Button mCancelButton = null;
    private AutoCompleteTextView mSearchTextView;
    private ImageView mSearchTypeBtn;
    private ProgressDialog mProgDialog = null;

    private Button mPreviousPageBtn;
    private Button mNextPageBtn;

    /**
     * Paged result of the last search. It is written by the search thread and read by page-change
     * threads and the POISEARCH branch; pages are numbered from 1.
     */
    private PoiPagedResult mPoiPagedResult;
    private List<PoiItem> mCurrPagePoiItems = null;

    /**
     * 1-based index of the page on screen. The page buttons change it before the fetch, and a
     * failed fetch restores it.
     */
    private int mSearchResultPageIndex = 1;
    private int mSearchResultPageCount = 0;
    private String mCurrCity = null;
    /**
     * Checked before any search starts; it is set true again on the first fix and on the locate
     * timeout.
     */
    private boolean mIsOkForSearch = true;
    private boolean mIsOkForChangePage = true;
    /**
     * Lets only one long click be in flight. It is cleared when one is scheduled and set again
     * when that one is cancelled, when its address lookup reports back, or in onResume.
     */
    private boolean mIsOkToProcessNextLongClick = true;
    private MyLocationOverlayProxy mCurrentLocationOverlay;

    private int mUserTouchDownScreenX = 0;
    private int mUserTouchDownScreenY = 0;

    /**
     * Current source of the selection. Together with mCacheSelectedPoint, and
     * mCacheSelectedPoiItem for a search, it decides what Done returns.
     */
    private int mInterestLocationSelected = LOCATION_SELECTED_TYPE_NONE;
    private GeoPoint mCacheSelectedPoint = null;
    private PoiItem mCacheSelectedPoiItem = null;
    /**
     * Names produced by getPoiName for the last fix and the last long-click point;
     * setResultIntentData uses them as the description for those two sources.
     */
    private String mCacheCurrPosPoiName = null;
    private String mCacheLongClickPoiName = null;
    private Intent mResultIntent = null;
    /**
     * Description put in the result. It stays null for a search selection unless the reverse
     * geocode returns an address.
     */
    private String mResultDescripition = null;

    private int mThumbnailQuality = LOCATION_THUMBNAIL_FILE_COMPRESS_QUALITY;
    /**
     * Tracks whether location updates on the overlay are on. This keeps repeated enable calls from
     * lifecycle, GPS-start and data-connection events from being issued twice.
     */
    private boolean mIsMyLocationEnable = false;
    InputMethodManager mInputManager = null;
    private ConnectivityManager mConManager = null;
    private LocationManager mLocationManager = null;
    private TelephonyManager mTelephonyManager = null;
    /**
     * True from onResume until onStop. Background geocode threads post only while it is true, and
     * the current-location address branch ignores results otherwise.
     */
    private boolean mIsActive = false;
    /**
     * Serializes deleting old thumbnails on the startup thread with writing a new one during Done.
     */
    private final Object mFileLock = new Object();

    private FilenameFilter mLocationImageFilenameFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            // Both the prefix and the ".jpg" suffix must match, so other files in the directory
            // are left alone.
            return filename.startsWith(LOCATION_THUMBNAIL_FILE_NAME_START) &&
                    filename.endsWith(LOCATION_THUMBNAIL_FILE_TYPE);
        }
    };

    /**
     * Deletes every earlier thumbnail; onCreate runs this on a background thread. listFiles
     * returns null when the directory cannot be listed, and that case deletes nothing.
     */
    private void delLocationImageFile() {
        synchronized(mFileLock) {
            File[] files = getFilesDir().listFiles(mLocationImageFilenameFilter);
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    file.delete();
                }
            }
        }
    }

    /**
     * Names are unique per millisecond, for example location_thumbnail_12345.jpg.
     */
    private String genLocationImageFileName() {
        return LOCATION_THUMBNAIL_FILE_NAME_START + System.currentTimeMillis()
                + LOCATION_THUMBNAIL_FILE_TYPE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(DEBUG){
            Log.v(TAG, "onCreate");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_map);

        // A quality from the caller is used only if it is 1 to 99. For example, 80 is taken, while
        // 0, 100 or 150 leave the default of 100.
        Intent data = getIntent();
        if (data != null) {
            int quality = data.getIntExtra(THUMBNAIL_QUALITY, mThumbnailQuality);
            if (quality > 0 && quality < LOCATION_THUMBNAIL_FILE_COMPRESS_QUALITY) {
                mThumbnailQuality = quality;
            }
        }

        mMapView = (MyMapView) findViewById(R.id.map_view);
        mMapView.setBuiltInZoomControls(true);
        // onTouch always returns false, so the map still pans and zooms while long presses are
        // detected on the side.
        mMapView.setOnTouchListener(this);

        mMapController = mMapView.getController();
        // Restores the center and zoom saved by storeMapControllInfo, or the defaults on first
        // use.
        GeoPoint initCenterPoint = new GeoPoint(getLastCenterLati(), getLastCenterLong());
        mMapController.setCenter(initCenterPoint);
        mMapController.setZoom(getInitZoomLevel());

        mSearchTextView = (AutoCompleteTextView) findViewById(R.id.TextViewSearch);
        mSearchTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean handleOk = false;
                // Either the keyboard's search action or an Enter key triggers a search. For a key
                // event only ACTION_UP runs the query, so one press searches once, though the down
                // event is still consumed.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) ||
                        ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    if (mIsOkForSearch &&
                            ((event == null) || (event.getAction() == KeyEvent.ACTION_UP))) {
                        String searchText = mSearchTextView.getText().toString();
                        // The keyboard is hidden before searching, and empty text starts no
                        // search.
                        mInputManager.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                                .getWindowToken(), 0);
                        if (searchText != null && searchText.length() > 0) {
                            doSearchQuery(searchText);
                        }
                    }
                    handleOk = true;
                }
                return handleOk;
            }
        });

        mDoneButton = (Button)findViewById(R.id.done);
        mDoneButton.setOnClickListener(this);

        mCancelButton = (Button)findViewById(R.id.cancel);
        mCancelButton.setOnClickListener(this);

        mSearchTypeBtn = (ImageView) findViewById(R.id.search_type_btn);
        mSearchTypeBtn.setOnClickListener(this);

        mNextPageBtn = (Button) findViewById(R.id.next);
        mNextPageBtn.setOnClickListener(this);
        mPreviousPageBtn = (Button) findViewById(R.id.previous);
        mPreviousPageBtn.setOnClickListener(this);

        updateScaleText();
        // One dialog is reused by every search. Its showing state is what the search thread checks
        // before posting a result.
        mProgDialog = new ProgressDialog(this);

        mCurrentLocationOverlay = new MyLocationOverlayProxy(this, mMapView);
        mMapView.getOverlays().add(mCurrentLocationOverlay);
        // The first fix arrives off the main thread, so it is passed on as MY_LOCATION and the map
        // and overlays change in the handler.
        mCurrentLocationOverlay.runOnFirstFix(new Runnable() {
            @Override
            public void run() {
                mHandler.sendMessage(Message.obtain(mHandler, MY_LOCATION));
            }
        });

        // Tapping the current-location popup makes the fix the selection.
        mCurrentLocationOverlay.setPopupOnClickListener(new PopupOverlay.OnClickListener() {
            @Override
            public void onClick(GeoPoint geoPoint) {
                if (DEBUG) {
                    Log.v(TAG, "current location popup clicked");
                }
                selectCurrentLocation(geoPoint);
            }
        });

        mLongClickLocationOverlay = new PopupOverlay(this, mMapView);
        // Tapping the long-click popup makes its point the selection.
        mLongClickLocationOverlay.setOnClickListener(new PopupOverlay.OnClickListener() {
            @Override
            public void onClick(GeoPoint geoPoint) {
                selectLongClickLocation(geoPoint);
            }
        });

        // Starts the one-minute locate timer. MY_LOCATION removes it on a fix, and onPause removes
        // it as well.
        mHandler.sendMessageDelayed(Message.obtain(mHandler, LOCATE_TIME_OUT), LOCATE_TIMER);
        // The search city starts from the stored value and is later replaced by getCity after a
        // fix.
        mCurrCity = getInitCity();

        // Zoom button presses reach onZoom, which keeps the scale text in step with the zoom
        // level.
        mMapView.getZoomButtonsController().setOnZoomListener(this);

        mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mConManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mTelephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

        // Without a connected network, a modal dialog offers the settings screen or closes the
        // activity.
        if (!isNetworkAvailable()) {
            showCheckNetworkPrompt();
        }

        // Old thumbnails are removed off the main thread; mFileLock keeps this from overlapping a
        // thumbnail being written.
        new Thread(new Runnable(){
            @Override
            public void run() {
                delLocationImageFile();
            }
        }).start();
    }

    @Override
    protected void onPause() {
        if(DEBUG){
            Log.v(TAG, "onPause");
        }
        // Undoes both registrations made in onResume and stops location updates. Dropping the
        // pending fix and timeout messages keeps them from being handled while the activity is
        // paused.
        mLocationManager.unregisterGnssStatusCallback(mGnssStatusCallback);
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        disableMyLocation();
        mHandler.removeMessages(LOCATE_TIME_OUT);
        mHandler.removeMessages(MY_LOCATION);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(DEBUG){
            Log.v(TAG, "onResume");
        }
        // GNSS callbacks run on mHandler's thread. Location updates start now if the network or
        // GPS is available; otherwise they start later on GPS start or on a data connection.
        mLocationManager.registerGnssStatusCallback(mGnssStatusCallback, mHandler);
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
        if (isNetworkAvailable() || isGPSOn()) {
            enableMyLocation();
        }
        // Reopens the long-click gate and marks the activity active, so geocode results are posted
        // again.
        mIsOkToProcessNextLongClick = true;
        mIsActive = true;
    }

    @Override
    protected void onStop() {
        if(DEBUG){
            Log.v(TAG, "onStop");
        }
        // From here on, background geocode threads stop posting their results.
        mIsActive = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if(DEBUG){
            Log.v(TAG, "onDestroy");
        }
        // Saves the center, zoom and city for the next onCreate, then releases the SDK's location
        // manager instance.
        storeMapControllInfo();
        LocationManagerProxy.getInstance(this).destory();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Page buttons change the index before fetching, so updatePageButton already shows the
        // target page, and arg1 carries the old index for restoring it on failure. For example, on
        // page 2 of 3, Next sets the index to 3, sends arg1 = 2 and disables Next.
        if (view == mPreviousPageBtn) {
            if (mIsOkForChangePage) {
                // Blocks further page clicks until UPDATE_POIOVERLAY has drawn the requested page
                // or the page fetch fails.
                mIsOkForChangePage = false;
                mSearchResultPageIndex--;
                // Drops any change request not yet handled, so only the newest request is fetched.
                mHandler.removeMessages(POISEARCH_CHANGE_PAGE);
                mHandler.sendMessage(Message.obtain(mHandler, POISEARCH_CHANGE_PAGE,
                        mSearchResultPageIndex + 1, 0));
                updatePageButton();
            }
        } else if (view == mNextPageBtn) {
            if (mIsOkForChangePage) {
                mIsOkForChangePage = false;
                mSearchResultPageIndex++;
                mHandler.removeMessages(POISEARCH_CHANGE_PAGE);
                mHandler.sendMessage(Message.obtain(mHandler, POISEARCH_CHANGE_PAGE,
                        mSearchResultPageIndex - 1, 0));
                updatePageButton();
            }
        } else if (view == mSearchTypeBtn) {
            // The search button follows the same path as the keyboard search action.
            if (mIsOkForSearch) {
                String searchText = mSearchTextView.getText().toString();
                if (mInputManager != null) {
                    mInputManager.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                            .getWindowToken(), 0);
                }
                if (searchText != null && searchText.length() > 0) {
                    doSearchQuery(searchText);
                }
            }
        } else if (view == mDoneButton) {
            // Done is enabled only while a selection exists. The map is centered on the chosen
            // point and the other overlays are hidden before the snapshot; setResultIntentData
            // then finishes through PREPARE_FOR_RESULT_DONE.
            mMapController.setCenter(mCacheSelectedPoint);
            clearMapView();
            setResultIntentData();
        } else if (view == mCancelButton) {
            finish();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view == mMapView) {
            // Long press is detected by hand: a down event schedules a delayed message, and
            // movement beyond 5 px or a lift removes it.
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mUserTouchDownScreenX = (int)event.getRawX();
                mUserTouchDownScreenY = (int)event.getRawY();
                // A long click is scheduled only with a connected network and only when no earlier
                // one is still pending or waiting for its address.
                if (mIsOkToProcessNextLongClick &&  isNetworkAvailable()) {
                    mHandler.sendMessageDelayed(Message.obtain(mHandler,
                            MAPVIEW_USER_LONG_CLICK), 500);
                    mIsOkToProcessNextLongClick = false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Offsets are measured from the down point in raw screen pixels. For example, down
                // at (100,200) and a move to (104,207) gives a Y offset of 7, above 5, so the
                // pending long click is cancelled.
                int screenOffsetX = (int)event.getRawX() - mUserTouchDownScreenX;
                int screenOffsetY = (int)event.getRawY() - mUserTouchDownScreenY;
                if ((Math.abs(screenOffsetX) > LONG_CLICK_MOVE_DISTANCE_ALLOW ||
                        Math.abs(screenOffsetY) > LONG_CLICK_MOVE_DISTANCE_ALLOW)
                        && mHandler.hasMessages(MAPVIEW_USER_LONG_CLICK)) {
                    // The gate reopens only if a pending message was actually removed. Once the
                    // message has fired, the gate stays closed until the address lookup reports
                    // back.
                    mHandler.removeMessages(MAPVIEW_USER_LONG_CLICK);
                    mIsOkToProcessNextLongClick = true;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A lift or cancel before 500 ms means no long click; after that time the message
                // has already run, and nothing is removed here.
                if (mHandler.hasMessages(MAPVIEW_USER_LONG_CLICK)) {
                    mHandler.removeMessages(MAPVIEW_USER_LONG_CLICK);
                    mIsOkToProcessNextLongClick = true;
                }
                break;
            }
        }
        return false;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void onZoom(boolean zoomIn) {
        if (DEBUG) {
            Log.v(TAG, "onZoom");
        }
        updateScaleText();
    }

    // the SDK 35 form of the GpsStatus listener: the GPS engine's start comes as GPS_EVENT_STARTED
    private final GnssStatus.Callback mGnssStatusCallback = new GnssStatus.Callback() {
        // Routes the GNSS start callback into the same switch as the older GpsStatus event.
        @Override
        public void onStarted() {
            onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
        }
    };

    @Override
    public void onGpsStatusChanged(int event) {
        switch(event) {
            case GpsStatus.GPS_EVENT_STARTED:
                if (DEBUG) {
                    Log.v(TAG, "GPS_EVENT_STARTED");
                }
                enableMyLocation();
                break;
            default:
                break;
        }
    }

    /**
     * Shows a progress dialog, then searches off the main thread within mCurrCity. The search
     * thread posts POISEARCH, or ERROR for a null result, only if the dialog is still showing, so
     * a search the user cancelled with Back leaves no trace.
     */
    protected void doSearchQuery(final String queryText) {
        if (DEBUG) {
            Log.v(TAG, "doSearchQuery");
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PoiSearch poiSearch = new PoiSearch(LocationMap.this,
                            new PoiSearch.Query(queryText, "", mCurrCity));
                    mPoiPagedResult = poiSearch.searchPOI();
                } catch (AMapException e) {
                    // Returning here means nothing is posted after a failed search.
                    mProgDialog.dismiss();
                    e.printStackTrace();
                    return;
                }
                if (mProgDialog.isShowing()) {
                    if (mPoiPagedResult != null) {
                        mHandler.sendMessage(Message.obtain(mHandler,POISEARCH));
                    } else {
                        mHandler.sendMessage(Message.obtain(mHandler,ERROR));
                    }
                }
            }
        });

        // The dialog is configured and shown before t.start, so isShowing is already true when the
        // thread checks it.
        mProgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgDialog.setIndeterminate(false);
        mProgDialog.setCancelable(true);
        String message = getString(R.string.loc_searching, queryText);
        mProgDialog.setMessage(message);
        mProgDialog.show();
        t.start();
    }

    /**
     * Draws the current page: it animates to the first item, replaces the previous overlay and
     * opens the first item's popup. A null or empty page shows a no-result toast and leaves the
     * old overlay in place.
     */
    private void updataPoiOverlay() {
        if (mCurrPagePoiItems != null && mCurrPagePoiItems.size() > 0) {
            mMapController.animateTo(mCurrPagePoiItems.get(0).getPoint());
            if (mPoiOverlay != null) {
                mPoiOverlay.removeFromMap();
            }

            Drawable drawable = getResources().getDrawable(R.drawable.da_marker_red);
            // Each page gets a new overlay. Tapping one of its popups makes that POI the
            // selection.
            mPoiOverlay = new MyPoiOverlay(this, drawable, mCurrPagePoiItems);
            mPoiOverlay.addToMap(mMapView);
            mPoiOverlay.showPopupWindow(0);
            mPoiOverlay.setPopupOnClickListener(new MyPoiOverlay.OnClickListener(){
                @Override
                public void onClick(PoiItem poiItem) {
                    // clearSelected runs first, so the other sources lose their marking before the
                    // search item is marked.
                    clearSelected();
                    mInterestLocationSelected = LOCATION_SELECTED_TYPE_SEARCH;
                    mDoneButton.setEnabled(true);
                    mPoiOverlay.setPopupSelected(true);
                    mCacheSelectedPoiItem = poiItem;
                    mCacheSelectedPoint = poiItem.getPoint();
                    mMapController.animateTo(poiItem.getPoint());
                }
            });
            mMapView.invalidate();
        } else {
            if (DEBUG) {
                Log.v(TAG, "getPage null");
            }
            toastMessage(getString(R.string.loc_search_no_result), Toast.LENGTH_SHORT);
        }
    }

    private void toastMessage(String message, int duration) {
        Toast.makeText(this, message, duration).show();
    }

    private void updateScaleText() {
        int currentZoomLevel = mMapView.getZoomLevel();
        // Shows the map scale for the current zoom as a number of meters followed by " m".
        int scale = mMapView.getScale(currentZoomLevel);
        mMapView.updateScaleText(scale + " m");
    }

    /**
     * The buttons are shown only when there is more than one page, and the last-page test comes
     * first. With 3 pages: index 1 gives Previous off and Next on, index 2 gives both on, and
     * index 3 gives Previous on and Next off.
     */
    private void updatePageButton() {
        if (mSearchResultPageCount > 1) {
            mPreviousPageBtn.setVisibility(View.VISIBLE);
            mNextPageBtn.setVisibility(View.VISIBLE);
            if (mSearchResultPageIndex == mSearchResultPageCount) {
                mPreviousPageBtn.setEnabled(true);
                mNextPageBtn.setEnabled(false);
            } else if (mSearchResultPageIndex == 1) {
                mPreviousPageBtn.setEnabled(false);
                mNextPageBtn.setEnabled(true);
            } else {
                mPreviousPageBtn.setEnabled(true);
                mNextPageBtn.setEnabled(true);
            }
        } else {
            mPreviousPageBtn.setVisibility(View.GONE);
            mNextPageBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the selection to none, unmarks all three overlays, forgets the cached point and item
     * and disables Done. Every select path calls this first, so at most one source is marked.
     */
    private void clearSelected() {
        mInterestLocationSelected = LOCATION_SELECTED_TYPE_NONE;
        if (mCurrentLocationOverlay != null) {
            mCurrentLocationOverlay.setSelected(false);
        }
        if (mLongClickLocationOverlay != null) {
            mLongClickLocationOverlay.setSelected(false);
        }
        if (mPoiOverlay != null) {
            mPoiOverlay.setPopupSelected(false);
        }
        mCacheSelectedPoiItem = null;
        mCacheSelectedPoint = null;
        mDoneButton.setEnabled(false);
    }

    private void clearMapView() {
        // Before the snapshot, overlays not belonging to the selected source are hidden.
        switch (mInterestLocationSelected) {
            case LOCATION_SELECTED_TYPE_CURRENT:
                mCurrentLocationOverlay.setSelected(false);
                clearLongClickPopup();
                clearSearchPoiItem();
                break;
            case LOCATION_SELECTED_TYPE_LONG_CLICK:
                mLongClickLocationOverlay.setSelected(false);
                clearCurrentLocation();
                clearSearchPoiItem();
                break;
            case LOCATION_SELECTED_TYPE_SEARCH:
                clearCurrentLocation();
                clearLongClickPopup();
                clearSearchPoiItem();
                // A search selection is redrawn through the long-click popup at the cached point,
                // with the POI's title and snippet, after the POI overlay itself is removed.
                mLongClickLocationOverlay.setGeoPoint(mCacheSelectedPoint);
                mLongClickLocationOverlay.setMessages(mCacheSelectedPoiItem.getTitle(),
                        mCacheSelectedPoiItem.getSnippet());
                mLongClickLocationOverlay.show(true);
                break;
            default:
                break;
        }
        // The zoom buttons and the soft keyboard are also hidden before the capture.
        mMapView.getZoomButtonsController().setVisible(false);
        mInputManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
    }

    private void clearCurrentLocation() {
        // Removes the location overlay from the map's overlay list, not only its popup.
        mCurrentLocationOverlay.showPopupWindow(false);
        mMapView.getOverlays().remove(mCurrentLocationOverlay);
    }

    private void clearLongClickPopup() {
        mLongClickLocationOverlay.show(false);
    }

    private void clearSearchPoiItem() {
        if (mPoiOverlay != null) {
            mPoiOverlay.removeFromMap();
        }
    }

    /**
     * Map center values are stored as integer millionths of a degree, as GeoPoint returns them.
     */
    private int getLastCenterLati() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        return pref.getInt(LOC_PER_MAP_CENTER_LATI, LOC_MAP_CONTROLLER_DEFAULT_CENTER_LATI);
    }

    private void setCenterLati(int newCenterLati) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        Editor editPrefs = pref.edit();
        editPrefs.putInt(LOC_PER_MAP_CENTER_LATI, newCenterLati);
        editPrefs.apply();
    }

    private int getLastCenterLong() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        return pref.getInt(LOC_PER_MAP_CENTER_LONG, LOC_MAP_CONTROLLER_DEFAULT_CENTER_LONG);
    }

    private void setCenterLong(int newCenterLong) {
       SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
       Editor editPrefs = pref.edit();
       editPrefs.putInt(LOC_PER_MAP_CENTER_LONG, newCenterLong);
       editPrefs.apply();
    }

    private int getInitZoomLevel() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        return pref.getInt(LOC_PER_MAP_ZOOM, LOC_MAP_CONTROLLER_DEFAULT_ZOOM);
    }

    private void setInitZoomLevel(int zoomLevel) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        Editor editPrefs = pref.edit();
        editPrefs.putInt(LOC_PER_MAP_ZOOM, zoomLevel);
        editPrefs.apply();
    }

    /**
     * The city is stored as a string and falls back to LOC_LAST_CITY.
     */
    private String getInitCity() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        return pref.getString(LOC_PER_LAST_CITY, LOC_LAST_CITY);
    }

    private void setInitCity(String city) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        Editor editPrefs = pref.edit();
        editPrefs.putString(LOC_PER_LAST_CITY, city);
        editPrefs.apply();
    }

    /**
     * Writes the zoom and center, and the city if it is non-empty. apply commits in the
     * background, so onDestroy does not wait for disk.
     */
    private void storeMapControllInfo() {
        if (mMapView != null) {
            int zoomLevel = mMapView.getZoomLevel();
            setInitZoomLevel(zoomLevel);
            GeoPoint center = mMapView.getMapCenter();
            setCenterLati(center.getLatitudeE6());
            setCenterLong(center.getLongitudeE6());
        }

        if(mCurrCity != null && mCurrCity.length() > 0) {
            setInitCity(mCurrCity);
        }
    }

    /**
     * Joins admin area, locality, sub-locality and feature name with no separators, skipping
     * nulls. For example, "A", null, "B", "C" gives "ABC". If all four are null, the placeholder
     * string is returned.
     */
    private String getPoiName(Address address) {
        String adminArea = address.getAdminArea();//name of administrative area
        String localtiy = address.getLocality();//city
        String subLocality = address.getSubLocality();//sub city //district
        String featureName = address.getFeatureName();// name of feature (street, ...)

        String poiName = "";
        if (adminArea != null) {
            poiName += adminArea;
        }
        if (localtiy != null) {
            poiName += localtiy;
        }
        if (subLocality != null) {
            poiName += subLocality;
        }
        if (featureName != null) {
            poiName += featureName;
        }

        if (poiName.length() == 0) {
            poiName = getString(R.string.loc_poi_name_null);
        }
        return poiName;
    }

    /**
     * Reverse-geocodes a point on a new thread and reports back as code msg, with the status in
     * arg2 and the Address, if any, in obj. Without a network it posts ERROR_NETWORK_NOT_AVAILABLE
     * at once from the calling thread.
     */
    private void getAddress(final GeoPoint point, final int msg) {
        if (DEBUG) {
            Log.v(TAG, "getAddress Lat: " + point.getLatitudeE6() + " Lon: "
                    + point.getLongitudeE6());
        }
        if (!isNetworkAvailable()) {
            if (DEBUG) {
                Log.v(TAG, "network not available");
            }//end of debug
            Message message = Message.obtain(mHandler, msg);
            message.arg2 = ERROR_NETWORK_NOT_AVAILABLE;
            mHandler.sendMessage(message);
            return;
        }//end of network not available
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Geocoder coder = new Geocoder(LocationMap.this);
                Message message = Message.obtain(mHandler, msg);
                message.arg2 = ERROR_NONE;
                try {
                    List<Address> address = coder.getFromLocation(
                            point.getLatitudeE6() / 1e6, point.getLongitudeE6() / 1e6, 1);
                    if (address != null) {
                        // Only the first entry is used. An empty list throws from get(0) and ends
                        // in the generic catch. A null list keeps ERROR_NONE with obj null, which
                        // every receiving branch checks for.
                        Address addres = address.get(0);
                        message.obj = addres;
                        if (DEBUG) {
                            Log.v(TAG, address.toString());
                        }
                    } else {
                        if (DEBUG) {
                            Log.v(TAG, "getFromLocation failed");
                        }
                    }
                    // Results are posted only while the activity is between onResume and onStop.
                    if (mIsActive) {
                        mHandler.sendMessage(message);
                    }
                } catch (AMapException e) {
                    if (DEBUG) {
                        Log.v(TAG, "AMapException: " + e.getErrorMessage());
                    }
                    e.printStackTrace();
                    if (mIsActive) {
                        message.arg2 = ERROR_GENERIC;
                        mHandler.sendMessage(message);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    if (mIsActive) {
                        message.arg2 = ERROR_GET_ADDRESS_NULL;
                        mHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mIsActive) {
                        message.arg2 = ERROR_GENERIC;
                        mHandler.sendMessage(message);
                    }
                }
            }// end of run
        });
        t.start();
    }

    /**
     * Sets mCurrCity from the first address's locality, falling back to its admin area. On any
     * failure the previous city stays. The field is written from this background thread and read
     * by later searches.
     */
    private void getCity(final GeoPoint point) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Geocoder coder = new Geocoder(LocationMap.this);
                try {
                    List<Address> address = coder.getFromLocation(
                            point.getLatitudeE6() / 1e6, point.getLongitudeE6() / 1e6, 1);
                    if (address != null) {
                        Address addres = address.get(0);
                        mCurrCity = addres.getLocality();
                        if (mCurrCity == null) {
                            mCurrCity = addres.getAdminArea();
                        }
                    } else {
                        if (DEBUG) {
                            Log.v(TAG, "getFromLocation failed");
                        }
                    }
                } catch (AMapException e) {
                    Log.e(TAG, "getCity AMapException: " + e.getErrorMessage());
                    e.printStackTrace();
                } catch (Exception e) {
                    if (DEBUG) {
                        Log.v(TAG, "getCity Exception");
                    }
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    /**
     * A null point, such as a fix not yet known, leaves the selection as it was.
     */
    private void selectCurrentLocation(GeoPoint geoPoint) {
        if (geoPoint != null) {
            clearSelected();
            mInterestLocationSelected = LOCATION_SELECTED_TYPE_CURRENT;
            mDoneButton.setEnabled(true);
            mCurrentLocationOverlay.setSelected(true);
            mCacheSelectedPoint = geoPoint;
            mCacheSelectedPoiItem = null;
            mMapController.animateTo(geoPoint);
        }
    }

    /**
     * Makes the long-click point the selection and moves the map to it.
     */
    private void selectLongClickLocation(GeoPoint geoPoint) {
        clearSelected();
        mInterestLocationSelected = LOCATION_SELECTED_TYPE_LONG_CLICK;
        mDoneButton.setEnabled(true);
        mLongClickLocationOverlay.setSelected(true);
        mCacheSelectedPoint = geoPoint;
        mCacheSelectedPoiItem = null;
        mMapController.animateTo(geoPoint);
    }

    /**
     * Captures the map view's drawing cache into its own bitmap, temporarily turning caching on
     * with a background color of 0, and afterwards restores both settings. Returns null if there
     * is no cache bitmap or the copy runs out of memory.
     */
    private Bitmap getLocationThumbnail() {
        Bitmap thumbnail = null;
        if (mMapView != null) {
            mMapView.clearFocus();
            mMapView.setPressed(false);
            boolean willNotCache = mMapView.willNotCacheDrawing();
            mMapView.setWillNotCacheDrawing(false);
            int color = mMapView.getDrawingCacheBackgroundColor();
            mMapView.setDrawingCacheBackgroundColor(0);
            // A nonzero previous color means an existing cache may have been drawn with another
            // background, so it is dropped before rebuilding.
            if (color != 0) {
                mMapView.destroyDrawingCache();
            }
            mMapView.buildDrawingCache();
            Bitmap cacheBitmap = mMapView.getDrawingCache();
            if (cacheBitmap != null) {
                try {
                    thumbnail = Bitmap.createBitmap(cacheBitmap);
                } catch (OutOfMemoryError e) {
                    Log.e(TAG, "getLocationThumbnail failed OutOfMemory");
                }// end of exception
            } else {
                Log.v(TAG, "getLocationThumbnail failed cacheBitmap == null");
            }
            mMapView.destroyDrawingCache();
            mMapView.setDrawingCacheBackgroundColor(color);
            mMapView.setWillNotCacheDrawing(willNotCache);
        }
        return thumbnail;
    }

    /**
     * Writes the thumbnail as JPEG at mThumbnailQuality into a private file while holding the file
     * lock. Returns the file name, or null when there is no bitmap or writing fails.
     */
    private String saveLocationThumbnailToFile() {
        Bitmap thumbnail = getLocationThumbnail();
        String fileName = genLocationImageFileName();
        if (thumbnail != null) {
            try {
                synchronized (mFileLock) {
                    OutputStream os = openFileOutput(fileName, MODE_PRIVATE);
                    thumbnail.compress(CompressFormat.JPEG, mThumbnailQuality, os);
                    os.close();
                }
                thumbnail.recycle();
                return fileName;
            } catch (FileNotFoundException e) {
                Log.e(TAG, "file not found");
            } catch (IOException e) {
                Log.e(TAG, "io exception");
            }
        } else {
            Log.v(TAG, "getLocationThumbnail failed!");
        }
        return null;
    }

    /**
     * If saving fails, it posts PREPARE_FOR_RESULT_DONE with arg1 = -1, which only finishes.
     * Otherwise it builds the result intent with the file URI and type image/jpeg, and the
     * description comes from a fresh geocode for a search or from the cached name for the other
     * two sources.
     */
    private void setResultIntentData() {
        boolean isSuccess = false;
        String fileName = saveLocationThumbnailToFile();
        if (fileName != null) {
            isSuccess = true;
        }
        if (!isSuccess) {
            mHandler.sendMessage(mHandler.obtainMessage(PREPARE_FOR_RESULT_DONE, -1, 0));
        } else {
            mResultIntent = new Intent();
            File file = getFileStreamPath(fileName);
            if (file != null) {
                Uri fileUri = Uri.fromFile(file);
                mResultIntent.setDataAndType(fileUri, "image/jpeg");
            }
            if (mInterestLocationSelected == LOCATION_SELECTED_TYPE_SEARCH) {
                // No name is cached for a POI, so its point is geocoded now. The handler finishes
                // once that reply arrives.
                getAddress(mCacheSelectedPoint, PREPARE_FOR_RESULT_DONE);
            } else if (mInterestLocationSelected == LOCATION_SELECTED_TYPE_CURRENT) {
                mResultDescripition = mCacheCurrPosPoiName;
                mHandler.sendMessage(mHandler.obtainMessage(PREPARE_FOR_RESULT_DONE));
            } else if (mInterestLocationSelected == LOCATION_SELECTED_TYPE_LONG_CLICK) {
                mResultDescripition = mCacheLongClickPoiName;
                mHandler.sendMessage(mHandler.obtainMessage(PREPARE_FOR_RESULT_DONE));
            }
        }
    }

    private void showCheckNetworkPrompt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.loc_network_error);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage(R.string.loc_network_error_prompt);
        // The positive button opens the system settings screen; the negative button closes this
        // activity.
        builder.setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent("android.settings.SETTINGS");
                StaticUtility1.setActivityIntentInternalComponent(LocationMap.this, intent);
                LocationMap.this.startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LocationMap.this.finish();
            }
        });

        AlertDialog alertDialog = builder.create();
        // Only the two buttons can dismiss the dialog.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Acts only when updates are off. The overlay's result is stored, and an exception leaves the
     * flag false, so a later trigger tries again.
     */
    private void enableMyLocation() {
        if (!mIsMyLocationEnable) {
            try {
                mIsMyLocationEnable = mCurrentLocationOverlay.enableMyLocation();
                if (DEBUG) {
                    Log.v(TAG, "enableMyLocation result: " + mIsMyLocationEnable);
                }
            } catch(Exception e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
                mIsMyLocationEnable = false;
            }
        }
    }

    /**
     * The flag is cleared only when disabling succeeds.
     */
    private void disableMyLocation() {
        if (mIsMyLocationEnable) {
            try {
                mCurrentLocationOverlay.disableMyLocation();
                mIsMyLocationEnable = false;
            } catch(Exception e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * True only when an active network exists and reports that it is connected.
     */
    private boolean isNetworkAvailable() {
        boolean result = false;
        NetworkInfo networkInfo = mConManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            if (DEBUG) {
                Log.v(TAG, "active network info is null");
            }
        } else {
            if (DEBUG) {
                Log.v(TAG, networkInfo.toString());
            }
            if (networkInfo.isConnected()) {
                result = true;
            }
        }
        return result;
    }

    private boolean isGPSOn() {
        // False when there is no location manager; otherwise it reflects whether the GPS provider
        // is enabled.
        return mLocationManager != null
                ? mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) : false;
    }

    /**
     * A data connection coming up retries turning on location updates, which may have failed
     * earlier without a network.
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener(){
        @Override
        public void onDataConnectionStateChanged(int state, int networkType){
            if (DEBUG) {
                Log.v(TAG, "onDataConnectionStateChanged: " + state);
            }
            switch(state){
                case TelephonyManager.DATA_CONNECTED:
                    enableMyLocation();
                    break;
                default :
                    break;
            }
        }
    };
    /**
     * Runs on the main thread. Background threads report here, so overlay, dialog and button
     * changes happen on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MY_LOCATION) {
                if (DEBUG) {
                    Log.v(TAG, "current location located");
                }
                // On the first fix it zooms to the stored level, moves to the fix and starts the
                // city lookup. It then stops both timers and geocodes the fix; that reply selects
                // the fix.
                mMapController.setZoom(getInitZoomLevel());
                GeoPoint myPoint = mCurrentLocationOverlay.getMyLocation();
                if (DEBUG) {
                    Log.v(TAG, "Lat: " + (myPoint.getLatitudeE6() / 1e6) + " Lon: "
                            + (myPoint.getLongitudeE6() / 1e6));
                }
                mMapController.animateTo(myPoint);
                getCity(myPoint);
                mIsOkForSearch = true;
                // Removing the timeout keeps its toast from following a success, and removing
                // MY_LOCATION drops any duplicate fix message.
                mHandler.removeMessages(LOCATE_TIME_OUT);
                mHandler.removeMessages(MY_LOCATION);
                getAddress(mCurrentLocationOverlay.getMyLocation(), GET_CURRENT_LOCATION_ADDRESS);
                toastMessage(getString(R.string.loc_locate_success), Toast.LENGTH_SHORT);
            } else if (msg.what == POISEARCH) {
                try {
                    // A new search always starts at page 1. getPage can throw AMapException, which
                    // is shown as a network error after the dialog is dismissed.
                    mSearchResultPageIndex = 1;
                    mCurrPagePoiItems = mPoiPagedResult.getPage(1);
                    mSearchResultPageCount = mPoiPagedResult.getPageCount();
                    updatePageButton();
                    mMapController.setZoom(LOC_MAP_CONTROLLER_DEFAULT_SEARCH_ZOOM);
                    updataPoiOverlay();
                    mProgDialog.dismiss();
                } catch (AMapException e) {
                    mProgDialog.dismiss();
                    toastMessage(getString(R.string.loc_network_error), Toast.LENGTH_SHORT);
                }
            } else if (msg.what == ERROR) {
                mProgDialog.dismiss();
                toastMessage(getString(R.string.loc_search_error), Toast.LENGTH_SHORT);
            } else if (msg.what == POISEARCH_CHANGE_PAGE) {
                if (DEBUG) {
                    Log.v(TAG, "POISEARCH_CHANGE_PAGE: page index: " + mSearchResultPageIndex);
                }
                // arg1 is the index before the click. The fetch runs off the main thread and reads
                // mSearchResultPageIndex at run time.
                final int prevPageIndex = msg.arg1;
                new Thread(new Runnable(){
                    @Override
                    public void run() {
                        try {
                            mCurrPagePoiItems = mPoiPagedResult.getPage(mSearchResultPageIndex);
                            // Only one redraw stays pending, and UPDATE_POIOVERLAY reopens the
                            // page gate.
                            mHandler.removeMessages(UPDATE_POIOVERLAY);
                            mHandler.sendMessage(Message.obtain(mHandler, UPDATE_POIOVERLAY));
                        } catch(Exception e){
                            e.printStackTrace();
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // On failure, the old index and buttons are restored and page
                                    // clicks are allowed again, on the main thread through post.
                                    mSearchResultPageIndex = prevPageIndex;
                                    updatePageButton();
                                    mIsOkForChangePage = true;
                                }
                            });
                        }//end of catch
                    }// end of run
                }).start();
            } else if (msg.what == LOCATE_TIME_OUT) {
                // Search is allowed even without a fix; mCurrCity then stays at the stored value.
                mIsOkForSearch = true;
                toastMessage(getString(R.string.loc_locate_timeout), Toast.LENGTH_SHORT);
            } else if (msg.what == UPDATE_POIOVERLAY) {
                updataPoiOverlay();
                mIsOkForChangePage = true;
            } else if (msg.what == GET_CURRENT_LOCATION_ADDRESS) {
                // With ERROR_NONE and an address, the popup shows its name and the fix becomes the
                // selection. Any error shows the placeholder name and still selects the fix.
                // ERROR_NONE with no address changes nothing.
                if (mIsActive) {
                    Address addr = (Address) msg.obj;
                    int err = msg.arg2;
                    if (err == ERROR_NONE) {
                        if (addr != null) {
                            if(DEBUG){
                                Log.v(TAG, "GET_CURRENT_LOCATION_ADDRESS: " + addr.toString());
                            }//end of debug
                            mCacheCurrPosPoiName = getPoiName(addr);
                            mCurrentLocationOverlay.setPopupMessages(mCacheCurrPosPoiName, null);
                            mCurrentLocationOverlay.showPopupWindow(true);
                            selectCurrentLocation(mCurrentLocationOverlay.getMyLocation());
                        }
                    } else {
                        mCurrentLocationOverlay.setPopupMessages(
                                getString(R.string.loc_poi_name_null), null);
                        mCurrentLocationOverlay.showPopupWindow(true);
                        selectCurrentLocation(mCurrentLocationOverlay.getMyLocation());
                    }
                }// end of acitive
            } else if (msg.what == GET_USER_LONG_CLICK_LOCATION_ADDRESS) {
                // With ERROR_NONE and an address, the popup shows the name; with no address, the
                // fetching text stays. ERROR_GET_ADDRESS_NULL shows the placeholder, and network
                // or generic errors show a toast and hide the popup. The long-click gate reopens
                // in every case.
                Address addr = (Address) msg.obj;
                int err = msg.arg2;
                if (DEBUG) {
                    Log.v(TAG, "GET_USER_LONG_CLICK_LOCATION_ADDRESS err: " + err);
                }
                if (err == ERROR_NONE) {
                    if (addr != null) {
                        if (DEBUG) {
                            Log.v(TAG, "GET_USER_LONG_CLICK_LOCATION_ADDRESS: " + addr.toString());
                        }
                        mCacheLongClickPoiName = getPoiName(addr);
                        mLongClickLocationOverlay.setMessages(mCacheLongClickPoiName, null);
                        mLongClickLocationOverlay.show(true);
                    }
                } else if (err == ERROR_GET_ADDRESS_NULL) {
                    mLongClickLocationOverlay.setMessages(
                            getString(R.string.loc_poi_name_null), null);
                    mLongClickLocationOverlay.show(true);
                } else if (err == ERROR_NETWORK_NOT_AVAILABLE) {
                    toastMessage(getString(R.string.loc_network_error), Toast.LENGTH_SHORT);
                    mLongClickLocationOverlay.show(false);
                } else {
                    toastMessage(getString(R.string.loc_network_error), Toast.LENGTH_SHORT);
                    mLongClickLocationOverlay.show(false);
                }
                mIsOkToProcessNextLongClick = true;
            } else if (msg.what == MAPVIEW_USER_LONG_CLICK) {
                if (DEBUG) {
                    Log.v(TAG, "MAPVIEW_USER_LONG_CLICK");
                }
                // The touch-down point, shifted up by MAPVIEW_SCREEN_OFFSET_Y pixels, is converted
                // to a map point.
                Projection projection = mMapView.getProjection();
                GeoPoint point = projection.fromPixels(mUserTouchDownScreenX,
                        mUserTouchDownScreenY - MAPVIEW_SCREEN_OFFSET_Y);
                mLongClickLocationOverlay.setGeoPoint(point);
                // A new long click unmarks the popup. If the long-click point was the selection,
                // Done is disabled until the new point is tapped.
                mLongClickLocationOverlay.setSelected(false);
                if (mInterestLocationSelected == LOCATION_SELECTED_TYPE_LONG_CLICK) {
                    mInterestLocationSelected = LOCATION_SELECTED_TYPE_NONE;
                    mDoneButton.setEnabled(false);
                }
                mLongClickLocationOverlay.setMessages(getString(R.string.loc_fetching_address),
                        null);
                mLongClickLocationOverlay.show(true);
                getAddress(point, GET_USER_LONG_CLICK_LOCATION_ADDRESS);
            } else if (msg.what == PREPARE_FOR_RESULT_DONE) {
                // arg1 is -1 only for a failed thumbnail. getAddress replies and the plain
                // obtainMessage calls leave arg1 at 0. When an address is present, its name
                // replaces the cached description.
                if (msg.arg1 == ERROR_NONE) {
                    Address addr = (Address) msg.obj;
                    if(addr != null){
                      mResultDescripition = getPoiName(addr);
                    }
                    mResultIntent.putExtra(DESCRIPTION, mResultDescripition);
                    if (mCacheSelectedPoint != null) {
                      // The link uses degrees formatted through %s. For example, E6 values
                      // 31230000 and 121470000 put 31.23,121.47 into the ll parameter.
                      String url = String.format(GOOGLE_MAP_URL,
                              mCacheSelectedPoint.getLatitudeE6() / 1e6,
                              mCacheSelectedPoint.getLongitudeE6() / 1e6);
                      mResultIntent.putExtra(URL, url);
                    }
                    setResult(Activity.RESULT_OK, mResultIntent);
                }
                // Finishes in every case, returning RESULT_OK only when the thumbnail was saved.
                finish();
            } //end of prepare for done
        }// end of handle message
    };//end of handler
}
