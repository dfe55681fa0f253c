package com.lenovo.ideafriend.adapter.utils;

import android.os.SystemProperties;

/**
 * Helpers shared by the adapter implementations.
 */
public class AdapterUtils {

    /**
     * Returns the system property's value, or an empty string when it is not set.
     */
    public static String getSystemProperty(String key) {
        // The "" default spares callers a null check for unset keys.
        return SystemProperties.get(key, "");
    }
}
