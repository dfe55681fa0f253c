package com.amap.mapapi.map;

import android.app.Activity;

/**
 * Stand-in for the AMap 1.x map SDK's MapActivity: the activity that hosts a MapView. The SDK's
 * own work here (its map engine's life cycle) has nothing to do in the stand-in.
 */
public class MapActivity extends Activity {
}
