/*
 * Checks for, downloads and installs updates of one package, reporting progress through
 * notifications, toasts and three callback hooks. The constructor builds every helper from the
 * same context and package name, so the preferences, inspector and notifications all refer to that
 * package. Both check methods set the inspector's toast flag and then start its asynchronous
 * check; the second first consults the about config and may skip the check. downloadUpdate needs
 * update info already stored in the preference helper; it builds one notification builder, starts
 * a downloader, and the downloader's callbacks update that builder, show toasts and finally launch
 * installation on a separate thread. The three callback methods of this class do nothing
 * themselves; the downloader forwards each event to them first, so a subclass can override them to
 * follow a download.
 */
package com.lenovo.lenovoabout.api;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.lenovo.lenovoabout.R;
import com.lenovo.lenovoabout.update.LocalAppInfo;
import com.lenovo.lenovoabout.update.NotificationHelper;
import com.lenovo.lenovoabout.update.SUSUpdateDownloader;
import com.lenovo.lenovoabout.update.SusUpdateInspector;
import com.lenovo.lenovoabout.update.UpdateDownloaderCallback;
import com.lenovo.lenovoabout.update.UpdateInspector;
import com.lenovo.lenovoabout.update.UpdatePrefHelper;
import com.lenovo.lenovoabout.update.base.ToastHelper;
import com.lenovo.lenovoabout.utils.UpdateInfo;
import com.lenovo.lenovoabout.v4.NotificationCompat;
import com.lenovo.lps.sus.SUS;
import com.lenovo.lps.sus.SUSConstant;

import java.io.File;

public class UpdateManager implements UpdateDownloaderCallback {
    Context mContext;
    String mPackageName;
    UpdatePrefHelper mUpdatePrefHelper;
    UpdateInspector mUpdateInspector;
    NotificationHelper mNotificationHelper;
    ToastHelper mToastHelper;
    AboutConfig mAboutConfig;

    public UpdateManager(Context lContext) {
        // Uses the context's own package name, so this instance manages the running app itself.
        this(lContext, lContext.getPackageName());
    }

    public UpdateManager(Context lContext, String lPackageName) {
        mContext = lContext;
        mPackageName = lPackageName;
        mUpdatePrefHelper = new UpdatePrefHelper(mContext, lPackageName);
        mUpdateInspector = new SusUpdateInspector(mContext, lPackageName);
        mNotificationHelper = new NotificationHelper(mContext, lPackageName);
        mToastHelper = new ToastHelper(mContext);
        mAboutConfig = new AboutConfig(mContext);
    }

    public void check(boolean lNotification, boolean lForce, boolean lToast) {
        // The toast flag is set before the check starts so that it applies to this check.
        mUpdateInspector.enableToast(lToast);
        mUpdateInspector.asyncCheckUpdate(lNotification, lForce);
    }

    public void checkWithSystemProperties(boolean lNotification, boolean lForce,
            boolean lToast) {
        // Any one of these conditions ends the call after a log line; no check is started and no
        // toast or notification appears.
        if (mAboutConfig.isCmcc() || mAboutConfig.isRow() ||
                !mAboutConfig.isBackgroundDataEnabled()) {
                   Log.e("UpdateManager", "checkWithSystemProperties: cmcc or row or cta or background data disabled.");
                   return;
        }
        
        mUpdateInspector.enableToast(lToast);
        mUpdateInspector.asyncCheckUpdate(lNotification, lForce);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void downloadUpdate() {
        UpdateInfo lUpdateInfo = mUpdatePrefHelper.getLastUpdateInfo();
        // Without stored update info nothing is downloaded and no notification is built.
        if (lUpdateInfo == null) {
            Log.e("UpdateManager", "downloadUpdate: NON-UpdateInfo Found!");
            return;
        }

        // Declared final so the anonymous downloader below can capture it; every progress update
        // rebuilds the same builder and reposts it.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        final LocalAppInfo lLocalAppInfo = mUpdateInspector.getLocalAppInfo();

        builder.setAutoCancel(true);
        builder.setContentTitle(lLocalAppInfo.app_name);
        builder.setTicker(mContext.getString(R.string.SUS_BTN_UPDATINGPROMPT));
        builder.setSmallIcon(mAboutConfig.getUpdateNotificationSmallIcon());
        // Indeterminate bar until the first onProgress call sets a real value.
        builder.setProgress(100, 0, true);

        SUSUpdateDownloader downloader = new SUSUpdateDownloader(mContext) {
            @Override
            public void onStart() {
                super.onStart();

                // Forwarded before any UI work, so an overriding subclass sees the event even if
                // the toast or notification code throws.
                UpdateManager.this.onStart();

                mToastHelper.shortToast(R.string.SUS_NOTIFICATION_UPDATINGPROMPT);

                UpdateInfo lUpdateInfo = mUpdatePrefHelper.getLastUpdateInfo();
                builder.setContentText(lUpdateInfo.FileName); 
                mNotificationHelper.notifyDownloadProgress(builder.build());
            }
            
            @Override
            public void onProgress(int progress , long total_size) {
                super.onProgress(progress, total_size);

                UpdateManager.this.onProgress(progress, total_size);
                
                // The maximum is 100, so progress is read as a percentage, e.g. 42 fills 42 of 100
                // and the bar stops being indeterminate.
                builder.setProgress(100, progress, false);
                mNotificationHelper.notifyDownloadProgress(builder.build());
            }

            @Override
            public void onComplete(final File target) {
                // The hook runs before the null check, so it is also called with null when the
                // download fails.
                UpdateManager.this.onComplete(target);

                // A null target means failure: only an error toast is shown and nothing is
                // installed.
                if (target != null) {
                    Log.d("UpdateManager", "downloader.onComplete: " + target.getName());
                    mNotificationHelper.cancelDownloadProgress();
                    mToastHelper.shortToast(R.string.SUS_MSG_DOWNLOADCOMPLETE);
                    mToastHelper.shortToast(R.string.SUS_NOTIFICATION_INSTALLAPK_NOW);

                    Log.d("UpdateManager", "onComplete: " + target.length());
                    // Installation runs on its own thread after a 500 ms pause, so the callback
                    // returns at once; an interrupted sleep is ignored and install still proceeds.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                            } catch(Exception ex) {}
                            SUS.installAppExt(UpdateManager.this.mContext, target.getAbsolutePath(),
                                    UpdateManager.this.mPackageName, SUSConstant.INSTALLTYPE_SILENCE2NORMAL);
                        }
                    }.start();
                } else {
                    mToastHelper.shortToast(R.string.SUS_MSG_UPDATE_EXCEPTION);
                }
            }
        };

        // The update info is read from preferences again here rather than reusing lUpdateInfo from
        // the start of the method.
        downloader.start(mUpdatePrefHelper.getLastUpdateInfo());
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(int percent, long total_size) {
    }

    @Override
    public void onComplete(File target) {
    }
}
