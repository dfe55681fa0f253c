/*
 * Holds the minutes between server-config refreshes. Values come from the "UpdateInterval"
 * category, and ServerConfigManager.checkUpdateTimestamp reads the interval.
 */
package com.lenovo.RPSFeedback.sdk.config.server;

import com.lenovo.RPSFeedback.sdk.util.TLog;

class UpdateIntervalConfig implements IServerConfig {
    private static String TAG = "UpdateIntervalConfig";

    /**
     * Minutes. The default of 360 is six hours.
     */
    private int interval = 360;

    public int getUpdateInterval() {
        return interval;
    }

    @Override
    public boolean includeCategory(String aCategory) {
        return "UpdateInterval".equals(aCategory);
    }

    @Override
    public void reset() {
        interval = 360;
    }

    @Override
    public void save(String aCategory, String aValue) {
        try {
            // Unparsable text is logged and the previous interval is kept.
            interval = Integer.parseInt(aValue);
            TLog.d(TAG, aCategory + ":" + interval);
        } catch (NumberFormatException e) {
            TLog.e(TAG, "Wrong Value: " + aValue, e);
        }

    }

}
