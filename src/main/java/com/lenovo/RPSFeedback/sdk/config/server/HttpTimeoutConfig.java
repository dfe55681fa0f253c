/*
 * Holds the HTTP timeout, in seconds, that arrives under the "HttpTimeout" category.
 * ServerConfigManager routes values here and reads the timeout back in milliseconds.
 */
package com.lenovo.RPSFeedback.sdk.config.server;

import com.lenovo.RPSFeedback.sdk.util.TLog;

class HttpTimeoutConfig implements IServerConfig {

    private static String TAG = "HttpTimeoutConfig";

    /**
     * Seconds. It is 20 until a parsed value replaces it.
     */
    private int httpTimeout = 20;

    public int getHttpTimeoutMillis() {
        // Converts seconds to milliseconds, so the default 20 becomes 20000.
        return httpTimeout * 1000;
    }

    @Override
    public boolean includeCategory(String aCategory) {
        return "HttpTimeout".equals(aCategory);
    }

    @Override
    public void reset() {
        httpTimeout = 20;
    }

    @Override
    public void save(String aCategory, String aValue) {
        try {
            // Non-numeric text throws before the assignment, so the previous timeout is kept.
            httpTimeout = Integer.parseInt(aValue);
            TLog.d(TAG, aCategory + ":" + httpTimeout);
        } catch (NumberFormatException e) {
            TLog.e(TAG, "Wrong Value: " + aValue, e);
        }
    }

}
