/*
 * Downloads an update package through the SUS library and turns its events into overridable
 * onStart, onProgress and onComplete hooks. start skips work while SUS reports an update already
 * started. If a file of the expected size already sits in the download directory, start reports
 * completion at once. Otherwise it marks the shared per-package UpdateStatus as downloading,
 * registers itself as the SUS listener and starts the download.
 */
package com.lenovo.lenovoabout.update;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.lenovo.lenovoabout.utils.UpdateInfo;
import com.lenovo.lps.sus.EventType;
import com.lenovo.lps.sus.SUS;
import com.lenovo.lps.sus.SUSListener;

import java.io.File;
import java.io.IOException;

public class SUSUpdateDownloader implements UpdateDownloader, SUSListener {
    public final static String DIR_UPDATE = Environment.getExternalStorageDirectory().getPath() + "/SUSdownload/";

    public SUSUpdateDownloader(Context context) {
        this(context, context.getPackageName());
    }

    public SUSUpdateDownloader(Context context, String packageName) {
        // Only the application context is kept, so the downloader does not hold on to an activity.
        mContext = context.getApplicationContext();
        mUpdateStatus = UpdateStatus.getInstance(packageName);
        mUpdatePrefHelper = new UpdatePrefHelper(mContext);
    }

    Context mContext;
    UpdateStatus mUpdateStatus;
    UpdatePrefHelper mUpdatePrefHelper;
    File mDownloaded;

    @Override
    public void start(UpdateInfo update_info){
        if (SUS.isVersionUpdateStarted()) {
            Log.e("SUSUpdateDownloader", "start: already downloading.");
        } else {
            try {
                SUS.setSDKPromptDisableFlag(true);
                // A missing or non-numeric Size throws here; the catch below logs it and nothing
                // is started.
                long file_size = Long.parseLong(update_info.Size);
                File file = getDownloadedFile(update_info);
                // For example, Size "1048576" and an existing file of 1048576 bytes completes
                // immediately, without marking the status or contacting SUS.
                if (file.exists() && file.length() == file_size) {
                    Log.e("SUSUpdateDownloader", "start: already download.");
                    onComplete(file);
                } else {
                    mUpdateStatus.markDownloadingUpdate();
                    onStart();
                    // Kept so the completion event can hand the same File to onComplete.
                    mDownloaded = getDownloadedFile(update_info);
                    SUS.setSUSListener(this);
                    SUS.setNotificationProgressDisableFlag(true);
                    // start download
                    SUS.downloadAppExt(mContext, update_info.query_result);
                }
            } catch (Exception e) {
                Log.e("SUSUpdateDownloader", "start: error happens.");
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolves FileName inside DIR_UPDATE and rejects any name whose canonical path leaves it. For
     * example, "../x.apk" throws IllegalArgumentException, which start catches.
     */
    public File getDownloadedFile(UpdateInfo update_info) {
        File dir = new File(DIR_UPDATE);
        File file = new File(dir, update_info.FileName);
        try {
            String base = dir.getCanonicalPath() + File.separator;
            // The trailing separator keeps a sibling such as ".../SUSdownloadX" from
            // matching.
            if (!file.getCanonicalPath().startsWith(base)) {
                throw new IllegalArgumentException("File name outside download directory: " + update_info.FileName);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        return file;
    }

    // DownloadStart
    @Override
    public void onStart() {
        Log.d("SUSUpdateDownloader", "start");
    }

    // Downloading
    @Override
    public void onProgress(int rate, long current_file_size) {
    }

    // DownloadComplete
    @Override
    public void onComplete(File downloaded) {
        Log.d("SUSUpdateDownloader", "onComplete");
    }

    /**
     * Final, so subclasses customize only the hooks and never the event mapping or the status
     * updates.
     */
    @Override
    public final void onUpdateNotification(EventType eventType, String fileName, Object reserveParam, long downloaded_delta_size) {
        switch (eventType) {
            case SUS_DOWNLOADSTART:
                onStart();
                break;
                
            case SUS_DOWNLOADPROGRESS:
                // Progress values arrive in a Bundle under "rate" and "filesize"; an event without
                // that Bundle is ignored.
                if (reserveParam != null) {
                    Bundle bundle = Bundle.class.cast(reserveParam);
                    int rate = bundle.getInt("rate");
                    long file_size = bundle.getLong("filesize");
                    onProgress(rate, file_size);
                }
                break;
                
            case SUS_DOWNLOADCOMPLETE:
                // The status is cleared before the hook runs, so an override already sees the
                // download as finished.
                mUpdateStatus.markDownloadingUpdateFinished();
                onComplete(mDownloaded);
                break;
                
            // These failures end the download with a null file; event types not listed here are
            // ignored.
            case SUS_FAIL_DOWNLOAD_EXCEPTION:
            case SUS_FAIL_DOWNOLADFOLDER_FOLDER_NOTEXIST:
            case SUS_FAIL_INSUFFICIENTSTORAGESPACE:
            case SUS_FAIL_NETWORKUNAVAILABLE:
                mUpdateStatus.markDownloadingUpdateFinished();
                onComplete(null);
                break;
        }
    }
}
