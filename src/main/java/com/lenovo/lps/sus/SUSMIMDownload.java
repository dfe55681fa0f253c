/*
 * Controls one download affair built from an earlier QueryResult. The constructor asks
 * UpdateManager to create the affair, start hands it to AffairDispatcher, and the other methods
 * forward to the affair's downloader. When construction failed or no downloader exists, each
 * control method falls back: -1, false, or the locally held path.
 */
package com.lenovo.lps.sus;

import android.content.Context;

import com.lenovo.lps.sus.affair.AffairParams;
import com.lenovo.lps.sus.affair.AffairType;
import com.lenovo.lps.sus.affair.UpdateAffair;
import com.lenovo.lps.sus.core.AffairDispatcher;
import com.lenovo.lps.sus.core.UpdateManager;
import com.lenovo.lps.sus.util.SusDefaults;
import com.lenovo.lps.sus.util.SusLog;

public class SUSMIMDownload {
    private String downloadPath = null;
    private long downloadPathSize = 0;
    private long minReservedSize = SusDefaults.minReservedSize;
    private UpdateAffair updateAffair = null;

    public SUSMIMDownload(Context context, Object downloadObject, SUSListener susListener) {
        SusLog.debug("SUSMIMDownload downloadObject constructor");
        // On bad input the listener gets SUS_FAIL_INVALIDPARAM with affair id -1, and updateAffair
        // stays null, so start passes null to AffairDispatcher.startAffair.
        if (context == null || !(downloadObject instanceof QueryResult)) {
            AffairDispatcher.notifyListener(-1, susListener, EventType.SUS_FAIL_INVALIDPARAM, "The inputted parameters is wrong!", null);
            return;
        }
        // At this point downloadPath is still null and the size 0, so the affair starts without a
        // custom path. downloadObject is passed through as the QueryResult to download.
        this.updateAffair = UpdateManager.createAffair(context, susListener, new AffairParams(false, AffairType.SUS_UPDATEAFFAIR_TYPE_DOWNLOAD_PATCHUPADTE_BYURL, false, null, null, 0, null, false,
                this.downloadPath, this.downloadPathSize, this.minReservedSize, null, null, 0, null, null, null, downloadObject, null, null, 0, true, false,
                true, true, true));
    }

    /**
     * The affair is finished by id through the dispatcher, but the field keeps its reference, so
     * getUpdateAffairId still returns the old id afterwards.
     */
    public void finish() {
        if (this.updateAffair != null) {
            AffairDispatcher.finishAffair(this.updateAffair.affairId);
        }
    }

    /**
     * Before a downloader exists this returns the value last given to setDownloadPath, or null.
     */
    public String getDownloadPath() {
        if (this.updateAffair == null || this.updateAffair.downloader == null) {
            return this.downloadPath;
        }
        return this.updateAffair.downloader.downloadPath;
    }

    public long getUpdateAffairId() {
        if (this.updateAffair != null) {
            return this.updateAffair.getAffairId();
        }
        return -1;
    }

    public boolean isWorking() {
        if (this.updateAffair == null || this.updateAffair.downloader == null) {
            return false;
        }
        return this.updateAffair.downloader.isWorking();
    }

    public long pause() {
        if (this.updateAffair == null || this.updateAffair.downloader == null) {
            return -1;
        }
        return this.updateAffair.downloader.pause();
    }

    public long resume() {
        if (this.updateAffair == null || this.updateAffair.downloader == null) {
            return -1;
        }
        // Pause goes to the downloader, while resume goes through the affair itself.
        return this.updateAffair.resume();
    }

    /**
     * The path is always stored locally. It reaches the downloader only if one exists now, and
     * customPathFlag then tells the downloader the path came from the caller.
     */
    public void setDownloadPath(String path, long pathSize) {
        this.downloadPath = path;
        this.downloadPathSize = pathSize;
        if (!(this.updateAffair == null || this.updateAffair.downloader == null)) {
            this.updateAffair.downloader.downloadPath = this.downloadPath;
            this.updateAffair.downloader.downloadPathSize = this.downloadPathSize;
            this.updateAffair.downloader.customPathFlag = true;
        }
    }

    /**
     * Only an existing downloader is changed. The minReservedSize field is not updated and keeps
     * the SusDefaults value.
     */
    public void setMinReservedSize(long minReservedSize) {
        if (this.updateAffair != null && this.updateAffair.downloader != null) {
            this.updateAffair.downloader.minReservedSize = minReservedSize;
        }
    }

    public long start() {
        return AffairDispatcher.startAffair(this.updateAffair);
    }
}
