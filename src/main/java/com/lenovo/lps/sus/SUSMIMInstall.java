/*
 * Wraps one install affair for an APK file path. The constructor validates its input and asks
 * UpdateManager for an affair, start hands it to AffairDispatcher, and finish releases it and
 * drops the reference.
 */
package com.lenovo.lps.sus;

import android.content.Context;

import com.lenovo.lps.sus.affair.AffairParams;
import com.lenovo.lps.sus.affair.AffairType;
import com.lenovo.lps.sus.affair.UpdateAffair;
import com.lenovo.lps.sus.core.AffairDispatcher;
import com.lenovo.lps.sus.core.UpdateManager;
import com.lenovo.lps.sus.util.SusLog;

public class SUSMIMInstall {
    private UpdateAffair updateAffair = null;

    public SUSMIMInstall(Context context, String path2FileName, int installType, SUSListener susListener) {
        SusLog.debug("SUSMIMInstall constructor,path2fileName=" + path2FileName + "; installType=" + installType);
        // installType must lie in 0 to 4, the INSTALLTYPE range in SUSConstant. A failure is
        // reported to the listener with affair id -1.
        if (context == null || path2FileName == null || installType < 0 || installType > 4) {
            AffairDispatcher.notifyListener(-1, susListener, EventType.SUS_FAIL_INVALIDPARAM, "The inputted parameters is wrong!", null);
            return;
        }
        this.updateAffair = UpdateManager.createAffair(context, susListener, new AffairParams(false, AffairType.SUS_UPDATEAFFAIR_TYPE_INSTALLAPP, false, null, null, 0, null, false, null, 0, 0,
                null, null, 0, null, null, null, null, path2FileName, null, installType, false, true, false, false, false));
    }

    public void finish() {
        if (this.updateAffair != null) {
            this.updateAffair.release();
            // Clearing the reference makes getUpdateAffairId return -1 and start pass null after
            // finish.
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
