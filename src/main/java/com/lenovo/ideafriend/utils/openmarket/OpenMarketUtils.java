/*
 * Identifies the device maker for the app: a Lenovo check, made once when the class loads, wins
 * over everything, and otherwise Build.MANUFACTURER is compared with two exact strings.
 */
package com.lenovo.ideafriend.utils.openmarket;

import android.os.Build;
import android.util.Log;

import com.lenovo.adapter.IdeafriendAdapter;

public class OpenMarketUtils {
	private static final String TAG = "OpenMarketUtils";
    /**
     * Cached at class load, so every call returns this first answer.
     */
    private static boolean mIsLnvDevice = IdeafriendAdapter.isLenovoDevice();
    public static final String MANUFACTURE_LENOVO = "lenovo";
    public static final String MANUFACTURE_XIAOMI = "xiaomi";
    
    private OpenMarketUtils() {
        
    }
    
    public enum Manufacture {
        LENOVO,XIAOMI,SAMSUNG,HUAWEI,ZTE,OPPO,UNKNOWN
    }
    
    public static boolean isLnvDevice() {
    	// Logs on each call that finds a non-Lenovo device.
    	if (!mIsLnvDevice) {
    		Log.i(TAG, "mIsLnvDevice:" + mIsLnvDevice);
    	}
        return mIsLnvDevice;
    }
    
    public static Manufacture getManufacture() {
        Manufacture manufacture = Manufacture.UNKNOWN;
        if (OpenMarketUtils.isLnvDevice()) {
            manufacture = Manufacture.LENOVO;
        } else {
            String manufacturer = android.os.Build.MANUFACTURER;
            // Case-sensitive: only "Xiaomi" and "SAMSUNG" match, and every other maker, HUAWEI,
            // ZTE and OPPO included, gets UNKNOWN.
            if (manufacturer.equals("Xiaomi")) {
                manufacture = Manufacture.XIAOMI;
            } else if (manufacturer.equals("SAMSUNG")) {
                manufacture = Manufacture.SAMSUNG;
            }
        }
        return manufacture;
    }
    
    public static String getModel() {
        return Build.MODEL;
    }
}
