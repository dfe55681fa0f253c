package com.lenovo.ideafriend.contacts.list.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.SparseIntArray;

/**
 * Runs the batch jobs on many contacts (copy to and from the SIM card, delete) in the
 * background; screens bind to it and ask whether a job of a type is running.
 */
public class MultiChoiceService extends Service {
    /** The number of running jobs of each type. */
    private static final SparseIntArray sRunningJobs = new SparseIntArray();

    private final MyBinder mBinder = new MyBinder();

    /** Whether a job of the type (e.g. 2, the batch copy) is running. */
    public static boolean isProcessing(int type) {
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
}
