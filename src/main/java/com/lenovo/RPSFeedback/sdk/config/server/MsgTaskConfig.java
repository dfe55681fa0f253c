/*
 * Holds a message on/off switch fed from the "MsgEnable" category. It defaults to on after
 * construction or reset.
 */
package com.lenovo.RPSFeedback.sdk.config.server;

import com.lenovo.RPSFeedback.sdk.util.TLog;

class MsgTaskConfig implements IServerConfig {

    private static final String TAG = "MsgTasskConfig";

    private boolean isEnabledMsg = true;

    @Override
    public boolean includeCategory(String aCategory) {
        // Unlike the other holders, this calls equals on the argument, so a null category throws
        // NullPointerException.
        return aCategory.equals("MsgEnable");
    }

    public boolean isEnableMsg() {
        return isEnabledMsg;
    }

    @Override
    public void reset() {
        isEnabledMsg = true;
    }

    @Override
    public void save(String aCategory, String aValue) {
        try {
            if (aCategory.equals("MsgEnable")) {
                // Boolean.parseBoolean never throws. Only "true", in any letter case, turns the
                // switch on; any other text turns it off.
                isEnabledMsg = Boolean.parseBoolean(aValue);
                TLog.d(TAG, aCategory + " : " + isEnabledMsg);
            }
        } catch (Exception e) {
            TLog.e(TAG, "Wrong Value: " + aValue, e);
        }

    }

}
