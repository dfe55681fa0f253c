package com.lenovo.ideafriend.mms.lenovo.schedule;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * Receives the schedule changes (ScheduledMsgCache's broadcast) and the alarm of a due message,
 * and hands them to AlarmReceiverService, holding a wake lock until the service has handled them.
 */
public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Guards both the lazy creation of the wake lock and the pairing of acquire and release.
     */
    private static final Object sStartingServiceSync = new Object();
    private static PowerManager.WakeLock sStartingService;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The received intent itself is retargeted, so the service gets its action and extras.
        intent.setClass(context, AlarmReceiverService.class);
        beginStartingService(context, intent);
    }

    /**
     * Starts the service with a partial wake lock held, so the device stays awake until the
     * service calls finishStartingService.
     */
    public static void beginStartingService(Context context, Intent intent) {
        synchronized (sStartingServiceSync) {
            if (sStartingService == null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                sStartingService = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        "ScheduledMsg.StartingAlarmService");
                // Not reference counted: one release frees the lock however many acquires came
                // before, so overlapping starts share a single hold.
                sStartingService.setReferenceCounted(false);
            }
            // Acquired before startService, so the device cannot sleep between this broadcast
            // returning and the service starting.
            sStartingService.acquire();
            context.startService(intent);
        }
    }

    /**
     * Called by the service when it is done with startId: the wake lock goes once the service
     * has stopped (no later start is pending).
     */
    public static void finishStartingService(Service service, int startId) {
        synchronized (sStartingServiceSync) {
            if (sStartingService != null) {
                // True only when startId is the latest start. When it is false, a later start is
                // pending and the lock is kept for it.
                if (service.stopSelfResult(startId)) {
                    sStartingService.release();
                }
            }
        }
    }
}
