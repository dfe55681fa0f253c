/*
 * Stores the device id in the system settings table under KEY_DEVID, encrypting it with AES
 * through LPAESUtil on write and decrypting it on read. A single instance is created lazily and
 * kept for the process, holding the application context. Exceptions from the settings calls are
 * caught and ignored. As a result, getDevid yields null when the setting is absent or empty, or
 * when reading throws.
 */
package com.lenovo.pushservice.model;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.lenovo.pushservice.util.LPAESUtil;

public class LPLocalDataModel {

    private static LPLocalDataModel sInstance;
    private Context mContext;

    private final String KEY = "YOUR_AES_KEY";
    private final String KEY_DEVID = "lepush_devid";

    private LPLocalDataModel(Context context) {
        // Keeps the application context rather than the caller's, so the singleton does not keep
        // an Activity alive.
        mContext = context.getApplicationContext();
    }

    public static LPLocalDataModel getInstance(Context context) {
        // The first caller's context decides the instance, and context arguments from later calls
        // are ignored.
        if (sInstance == null) {
            sInstance = new LPLocalDataModel(context);
        }
        return sInstance;
    }

    // on failure the input is returned unchanged
    private String encrypt(String source) {
        String result = source;
        // A null or empty value is not encrypted; null is passed on to the settings table instead.
        if (TextUtils.isEmpty(source)) {
            result = null;
        } else {
            try {
                result = LPAESUtil.encrypt(source, KEY);
            } catch (Exception e) {
            }
        }
        return result;
    }

    // on failure the input is returned unchanged
    private String decrypt(String source) {
        String result = source;
        // An absent setting comes back from Settings.System.getString as null, so it maps to null
        // here without a decrypt attempt.
        if (TextUtils.isEmpty(source)) {
            result = null;
        } else {
            try {
                result = LPAESUtil.decrypt(source, KEY);
            } catch (Exception e) {
            }
        }
        return result;
    }

    public void saveDevid(String devid) {
        putString(KEY_DEVID, devid);
    }

    public String getDevid() {
        return getString(KEY_DEVID);
    }

    private void putString(String name, String value) {
        try {
            Settings.System.putString(mContext.getContentResolver(), name, encrypt(value));
        } catch (Exception e) {
        }
    }

    private String getString(String name) {
        String result = null;
        try {
            result = decrypt(Settings.System.getString(mContext.getContentResolver(), name));
        } catch (Exception e) {
        }
        return result;
    }

}
