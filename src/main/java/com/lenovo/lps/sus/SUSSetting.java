/*
 * Static entry points that forward settings and affair control to UpdateManager, AffairDispatcher,
 * NetworkPolicy and SusUtil. The class holds no state of its own and cannot be instantiated. Every
 * setting is process-wide, so it applies to all affairs.
 */
package com.lenovo.lps.sus;

import android.content.Context;

import com.lenovo.lps.sus.affair.NetworkPolicy;
import com.lenovo.lps.sus.core.AffairDispatcher;
import com.lenovo.lps.sus.core.UpdateManager;
import com.lenovo.lps.sus.util.SusLog;
import com.lenovo.lps.sus.util.SusUtil;

public final class SUSSetting {
    private SUSSetting() {
    }

    public static void setUpdateOnlyWLAN(boolean updateOnlyWLAN) {
        // This writes the shared static flag directly, so it affects every affair that reads
        // NetworkPolicy.
        NetworkPolicy.updateOnlyWlan = updateOnlyWLAN;
        SusLog.debug("" + updateOnlyWLAN);
    }

    /**
     * Returns the maximum read back from UpdateManager after setting it, rather than maxNum
     * itself.
     */
    public static int supportConcurrentUpdateAffair(int maxNum) {
        UpdateManager.setMaxAffairNum(maxNum);
        return UpdateManager.getMaxAffairNum();
    }

    /**
     * This is the number of affairs the dispatcher holds now, while getUpdateAffairsMaxNum gives
     * the configured limit.
     */
    public static int getUpdateAffairsNum() {
        return AffairDispatcher.getAffairCount();
    }

    public static int getUpdateAffairsMaxNum() {
        return UpdateManager.getMaxAffairNum();
    }

    /**
     * The id is the one returned by an entry class's getUpdateAffairId.
     */
    public static void finishUpdateAffair(long updateAffairID) {
        AffairDispatcher.finishAffair(updateAffairID);
    }

    public static void finishAllAffair() {
        UpdateManager.finishAllAffairs();
    }

    public static void setDevMode(int devMode) {
        UpdateManager.setDevMode(devMode);
    }

    public static void setPatchUpdateEnableFlag(boolean PatchUpdateEnableFlag) {
        SusUtil.setPatchUpdateEnableFlag(PatchUpdateEnableFlag);
    }

    /**
     * No range check is made here. The NETCONNECT codes 0 to 2 in SUSConstant name the modes.
     */
    public static void setCheckNetworkMode(int CheckNetConnectMode, boolean MobileNetworkConfirmEnable) {
        UpdateManager.setCheckNetworkMode(CheckNetConnectMode, MobileNetworkConfirmEnable);
    }

    public static void setCustDefActivityContextEnableFlag(boolean enableFlag, Context context) {
        SusLog.debug("setCustDefActivityContextEnableFlag entry");
        UpdateManager.setCustDefActivityContextEnableFlag(enableFlag, context);
    }

    public static void setSDKDisableFlag(boolean disableFlag) {
        UpdateManager.setSDKDisableFlag(disableFlag);
    }

    public static void setDebugModeFlag(boolean debugModeFlag) {
        UpdateManager.setDebugModeFlag(debugModeFlag);
        SusLog.debug("set isDebugModeFla=" + debugModeFlag);
    }
}
