package com.lenovo.ideafriend.contacts.list.service;

import android.accounts.Account;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.SparseIntArray;

import com.lenovo.ideafriend.contacts.vcard.ProcessorBase;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the batch jobs on many contacts (copy to and from the SIM card, delete) in the
 * background; screens bind to it and ask whether a job of a type is running.
 */
public class MultiChoiceService extends Service {
    /** The number of running jobs of each type. */
    private static final SparseIntArray sRunningJobs = new SparseIntArray();

    /**
     * Screens bind to this one object; it hands back this service itself, not a copy.
     */
    private final MyBinder mBinder = new MyBinder();

    /** The jobs run one after the other. */
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    /** The type of each job that has not finished, by job id. */
    private final SparseIntArray mJobTypes = new SparseIntArray();
    /**
     * Touched only inside synchronized methods; the first job gets 1, and each id also serves as
     * the id of that job's notification.
     */
    private int mCurrentJobId;

    /** Whether a job of the type (e.g. 2, the batch copy) is running. */
    public static boolean isProcessing(int type) {
        // The count is static and shared by every instance of the service, so it has its own lock;
        // isProcessing is static and cannot use the service's lock.
        synchronized (sRunningJobs) {
            return sRunningJobs.get(type) > 0;
        }
    }

    /** The service itself, for the screens that bind to it in this process. */
    public class MyBinder extends Binder {
        public MultiChoiceService getService() {
            return MultiChoiceService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Jobs already handed to the executor still run; no new ones are accepted.
        mExecutorService.shutdown();
        super.onDestroy();
    }

    /** Copies the contacts of the requests from the source account into the destination one. */
    public synchronized void handleCopyRequest(List<MultiChoiceRequest> requests,
            MultiChoiceHandlerListener listener, Account sourceAccount,
            Account destinationAccount) {
        // The id is taken after the increment, so the ids run 1, 2, 3 and are never reused while
        // the service lives.
        mCurrentJobId++;
        tryExecute(new CopyProcessor(this, listener, requests, mCurrentJobId, sourceAccount,
                destinationAccount), mCurrentJobId);
    }

    private void tryExecute(ProcessorBase processor, int jobId) {
        synchronized (sRunningJobs) {
            // Counted before the job is queued, so isProcessing turns true at once, even while the
            // job waits behind another.
            sRunningJobs.put(processor.getType(), sRunningJobs.get(processor.getType()) + 1);
        }
        // The type is kept by id so that the finish can find which count to lower.
        mJobTypes.put(jobId, processor.getType());
        mExecutorService.execute(processor);
    }

    /**
     * The job ended (succeeded or not): it no longer counts as running, its progress
     * notification goes (the listener shows the end), and with no job left the service stops.
     */
    public synchronized void handleFinishNotification(int jobId, boolean successful) {
        final int index = mJobTypes.indexOfKey(jobId);
        // An unknown id, or one already finished, is ignored, so a repeated finish never counts a
        // job down twice.
        if (index < 0) {
            return;
        }
        final int type = mJobTypes.valueAt(index);
        mJobTypes.removeAt(index);
        synchronized (sRunningJobs) {
            // Clamped at 0, so the count never goes negative.
            sRunningJobs.put(type, Math.max(0, sRunningJobs.get(type) - 1));
        }
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(
                MultiChoiceHandlerListener.DEFAULT_NOTIFICATION_TAG, jobId);
        // Stops only when no job of this service is left, finished or not.
        if (mJobTypes.size() == 0) {
            stopSelf();
        }
    }
}
