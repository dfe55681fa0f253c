/*
 * Turns a batch job's callbacks into notifications keyed by a fixed tag and the job id, so each
 * job owns one slot. onProcessed keeps updating an ongoing progress notification. onFinished,
 * onFailed and onCanceled replace it through showFinish with a dismissible one that opens an
 * activity of the app. Job type 1 picks the copy wording and icons; any other value picks the
 * delete ones. The callbacks are synchronized on this object, so calls from several threads run
 * one at a time.
 */
package com.lenovo.ideafriend.contacts.list.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lenovo.ideafriend.R;

/**
 * Shows the progress and the end of a batch job (type 1 copy, 2 delete) in the notification bar,
 * one notification per job id.
 */
public class MultiChoiceHandlerListener {
    /**
     * Together with the job id, this tag names one job's notification, so progress and end notices
     * for a job share the same slot.
     */
    static final String DEFAULT_NOTIFICATION_TAG = "MultiChoiceServiceProgress";

    private final NotificationManager mNotificationManager;
    private final MultiChoiceService mContext;

    public MultiChoiceHandlerListener(MultiChoiceService service) {
        mContext = service;
        mNotificationManager = (NotificationManager) service
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** One more contact of the job was handled: the progress notification shows current/total. */
    public synchronized void onProcessed(int jobType, int jobId, int currentCount, int totalCount,
            String contactName) {
        // Only type 1 counts as copy; every other type is worded as delete.
        String title = mContext.getString(jobType == 1 ? R.string.multichoice_copying_title
                : R.string.multichoice_deleting_title);
        // A null name becomes empty text rather than being formatted in as null.
        String content = mContext.getString(R.string.multichoice_progress_content, currentCount,
                totalCount, contactName == null ? "" : contactName);
        Notification notification = new Notification.Builder(mContext)
                .setSmallIcon(jobType == 1 ? android.R.drawable.stat_sys_upload
                        : android.R.drawable.ic_menu_delete)
                .setContentTitle(title).setContentText(content)
                .setProgress(totalCount, currentCount, totalCount == -1)
                .setOngoing(true).build();
        mNotificationManager.notify(DEFAULT_NOTIFICATION_TAG, jobId, notification);
    }

    public synchronized void onFinished(int jobType, int jobId, int total) {
        String title = mContext.getString(jobType == 1 ? R.string.multichoice_copy_done_title
                : R.string.multichoice_delete_done_title);
        String content = mContext.getString(R.string.multichoice_done_content, total);
        showFinish(jobId, title, content);
    }

    /** errorCause: 1 SIM error, 3 SIM not ready, -3 SIM storage full, 6 USIM e-mail full, 8 bad number. */
    public synchronized void onFailed(int jobType, int jobId, int total, int succeeded, int failed,
            int errorCause) {
        String title = mContext.getString(jobType == 1 ? R.string.multichoice_copy_failed_title
                : R.string.multichoice_delete_failed_title);
        int reason;
        // Cause 1, 0 and any other unlisted value share the generic reason text.
        switch (errorCause) {
            case 3:
                reason = R.string.multichoice_reason_sim_not_ready;
                break;
            case -3:
                reason = R.string.multichoice_reason_sim_full;
                break;
            case 6:
                reason = R.string.multichoice_reason_email_full;
                break;
            case 8:
                reason = R.string.multichoice_reason_bad_number;
                break;
            default:
                reason = R.string.multichoice_reason_other;
                break;
        }
        // Shows the succeeded and failed counts with the reason text.
        String content = mContext.getString(R.string.multichoice_failed_content, succeeded, failed,
                mContext.getString(reason));
        showFinish(jobId, title, content);
    }

    public synchronized void onCanceled(int jobType, int jobId, int total, int succeeded, int failed) {
        String title = mContext.getString(jobType == 1 ? R.string.multichoice_copy_canceled_title
                : R.string.multichoice_delete_canceled_title);
        // A total of -1 gives empty text; otherwise the counts are shown with an empty reason.
        String content = total == -1 ? "" : mContext.getString(R.string.multichoice_failed_content,
                succeeded, failed, "");
        showFinish(jobId, title, content);
    }

    private void showFinish(int jobId, String title, String content) {
        // The ongoing progress entry is removed before the end notice takes the same tag and id.
        mNotificationManager.cancel(DEFAULT_NOTIFICATION_TAG, jobId);
        Intent intent = new Intent();
        // An explicit component, so a tap opens that one activity of this app.
        intent.setClassName("com.lenovo.ideafriend", "com.lenovo.ideafriend.alias.PeopleActivity");
        mNotificationManager.notify(DEFAULT_NOTIFICATION_TAG, jobId, constructFinishNotification(
                mContext, title, content, intent, android.R.drawable.stat_sys_upload_done));
    }

    /** A notification that closes when tapped and opens intent. */
    public static Notification constructFinishNotification(Context context, String title,
            String description, Intent intent, int iconId) {
        // Request code 0 with flags 0 means equal intents share one PendingIntent across jobs.
        return new Notification.Builder(context).setSmallIcon(iconId).setContentTitle(title)
                .setContentText(description).setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, 0)).build();
    }

    /** The job ended with some contacts not handled, for no reason of the card's. */
    public synchronized void onFailed(int jobType, int jobId, int total, int succeeded, int failed) {
        // Cause 0 matches no case above, so the generic reason is shown.
        onFailed(jobType, jobId, total, succeeded, failed, 0);
    }
}
