/*
 * Posts update notifications for one package under ids reserved for it in the shared
 * NotificationId registry. The new-version notification uses the package's base id and the
 * download-progress notification uses the next id. notifyNewVersion builds its notification here
 * and opens LenovoUpdateInfoActivity when tapped. Progress notifications are built by the caller
 * and only posted. Helpers made for the same package name resolve to the same two ids, so they
 * replace or cancel each other's notifications.
 */
package com.lenovo.lenovoabout.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lenovo.lenovoabout.LenovoUpdateInfoActivity;
import com.lenovo.lenovoabout.R;
import com.lenovo.lenovoabout.api.AboutConfig;
import com.lenovo.lenovoabout.utils.UpdateInfo;
import com.lenovo.lenovoabout.v4.NotificationCompat;

public class NotificationHelper {
    /**
     * Seeds NotificationId's counter: the first package registered gets 7800 for new versions and
     * 7801 for progress.
     */
    public static final int ID_FIRST = 7800;
    public static final int ID_NEW_VERSION = 7801;
    public static final int ID_DOWNLOAD_PROGRESS = 7802;
    NotificationId mNotificationId = NotificationId.getInstance();
    Context mContext;
    NotificationManager mNotificationManager;
    String mPackageName;
    AboutConfig mAboutConfig;
    int mNewVersionNotificationId;
    int mDownloadProgressNotificationId;

    public NotificationHelper(Context context) {
        this(context, context.getPackageName());
    }

    public NotificationHelper(Context context, String package_name) {
        mContext = context;
        mPackageName = package_name;
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mAboutConfig = new AboutConfig(context);
        mNewVersionNotificationId = mNotificationId.getNewVersionNotificationId(package_name);
        mDownloadProgressNotificationId = mNotificationId.getDownloadProgressNotificationId(package_name);
    }


    @SuppressWarnings("deprecation")
    public void notifyNewVersion(LocalAppInfo local_app, UpdateInfo update_info) {
        // The title is the app label followed directly by the found-new-version text, with no
        // separator.
        String title = local_app.app_name + getString(R.string.SUS_FIND_NEW_VERSION);
        String content = getString(R.string.SUS_NEW_VERSION)
                + ":" + update_info.getVersionName();

        NotificationCompat.Builder mbBuilder = new NotificationCompat.Builder(mContext);
        mbBuilder.setAutoCancel(true);
        mbBuilder.setSmallIcon(mAboutConfig.getUpdateNotificationSmallIcon());
        mbBuilder.setWhen(System.currentTimeMillis());
        mbBuilder.setContentTitle(title);
        mbBuilder.setContentText(content);
        mbBuilder.setTicker(title);
        // Zero asks for no default sound, vibration or lights.
        mbBuilder.setDefaults(0);

        Intent appIntent = new Intent(mContext, LenovoUpdateInfoActivity.class);
        appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // Carries the package this helper was built for, not local_app's own package_name.
        appIntent.putExtra("package_name", mPackageName);

        // Using the per-package id as the request code keeps pending intents for different
        // packages apart, since intents that differ only in extras would otherwise match one
        // pending intent.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, mNewVersionNotificationId, appIntent, 0);
        mbBuilder.setContentIntent(contentIntent);

        notify(mNewVersionNotificationId, mbBuilder.build());
    }

    public void notifyDownloadProgress(Notification notification) {
        notify(mDownloadProgressNotificationId, notification);
    }

    String getString(int resId) {
        return mContext.getString(resId);
    }

    public void notify(int id, Notification notification) {
        mNotificationManager.notify(id, notification);
    }

    /**
     * Takes any id, unlike cancelDownloadProgress, which targets only this package's progress id.
     */
    public void cancel(int id) {
        mNotificationManager.cancel(id);
    }

    public void cancelDownloadProgress() {
        mNotificationManager.cancel(mDownloadProgressNotificationId);
    }
}
