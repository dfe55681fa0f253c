/*
 * Wraps a query for the latest version of a package. When the caller allows a delayed response,
 * the constructor may answer at once from the cached response instead of creating an affair.
 * Otherwise an affair is created through UpdateManager and run by start.
 */
package com.lenovo.lps.sus;

import android.content.Context;

import com.lenovo.lps.sus.affair.AffairParams;
import com.lenovo.lps.sus.affair.AffairType;
import com.lenovo.lps.sus.affair.DeviceState;
import com.lenovo.lps.sus.affair.UpdateAffair;
import com.lenovo.lps.sus.core.AffairDispatcher;
import com.lenovo.lps.sus.core.UpdateManager;
import com.lenovo.lps.sus.util.QueryResultParser;
import com.lenovo.lps.sus.util.SusLog;
import com.lenovo.lps.sus.util.SusUtil;

public class SUSMIMQuery {
    private UpdateAffair updateAffair = null;
    private long lastQueryTime;

    public SUSMIMQuery(Context context, String packageName, int packageVersionCode, String channelKey, boolean bAllowReponseDelayFlag,
            SUSListener susListener) {
        this.lastQueryTime = 0;
        SusLog.debug("SUSMIMQuery constructor,packageName=" + packageName + "; channelKey=" + channelKey + "; versionCode=" + packageVersionCode
                + "; bAllowDelayFlag=" + bAllowReponseDelayFlag);
        if (context == null || packageName == null) {
            // Invalid input and both cached answers below report with affair id -100, the
            // LASTAFFAIR code. In those cases updateAffair stays null, so getUpdateAffairId
            // returns -1.
            AffairDispatcher.notifyListener(-100, susListener, EventType.SUS_FAIL_INVALIDPARAM, "The inputted parameters is wrong!", null);
            return;
        }
        if (bAllowReponseDelayFlag) {
            // When DeviceState.check passes with a level of 1 or less, the cached response and its
            // parsed QueryResult are sent as SUS_QUERY_RESP, and no server query is made.
            if (DeviceState.check(context) && DeviceState.getLevel(context) <= 1) {
                String tempStr = SusUtil.getCachedQueryResponse();
                AffairDispatcher.notifyListener(-100, susListener, EventType.SUS_QUERY_RESP, tempStr, QueryResultParser.parse(tempStr));
                return;
            }
            long currentTime = System.currentTimeMillis();
            // 1800000 ms is 30 minutes. lastQueryTime belongs to this instance and was set to 0 at
            // the top of this constructor.
            if (currentTime - this.lastQueryTime <= 1800000) {
                String tempStr = SusUtil.getCachedQueryResponse();
                AffairDispatcher.notifyListener(-100, susListener, EventType.SUS_QUERY_RESP, tempStr, QueryResultParser.parse(tempStr));
                return;
            }
            this.lastQueryTime = currentTime;
        }
        this.updateAffair = UpdateManager.createAffair(context, susListener, new AffairParams(false, AffairType.SUS_UPDATEAFFAIR_TYPE_BYPACKAGENAME_CUSTINPUT_QUERYLATESTVER, false, packageName,
                null, packageVersionCode, channelKey, bAllowReponseDelayFlag, null, 0, 0, null, null, 0, null, null, null, null, null, null, 0, false,
                false, true, true, true));
    }

    public void finish() {
        if (this.updateAffair != null) {
            this.updateAffair.release();
            this.updateAffair = null;
        }
    }

    public long getUpdateAffairId() {
        if (this.updateAffair != null) {
            return this.updateAffair.getAffairId();
        }
        return -1;
    }

    public long start() {
        return AffairDispatcher.startAffair(this.updateAffair);
    }
}
