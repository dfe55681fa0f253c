/*
 * Schedules Runnables so they run even while the device would sleep. Short delays are posted to a
 * main-looper Handler under a timed partial wake lock. Longer one-shot delays and every repeat use
 * ELAPSED_REALTIME_WAKEUP alarms whose broadcasts come back to TimerReceiver. Alarm entries are
 * indexed twice, by the caller's Runnable for cancel and replacement, and by a what code carried
 * in the Intent for the receiver. Both maps change only under the mAlarmRuns lock. Repeats are
 * chained one-shot alarms, each scheduled when the one before fires.
 */
package com.lenovo.imsdk.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WakeTimer {

    /**
     * Broadcast action used by both the alarm intents and the receiver's filter.
     */
    private final String TIMER_ACTION = "action.lenovo.pushservice.waketimer";

    /**
     * One alarm registration: what is the PendingIntent request code and the Intent key, kept with
     * the intent so the alarm can be cancelled.
     */
    private class Run {
        int what;
        Runnable runnable;
        PendingIntent pendingIntent;
    }

    private final String TAG = WakeTimer.class.getSimpleName();

    private final String BUNDLE_WHAT = "what";
    private final String BUNDLE_INTERVAL = "interval";
    private final String BUNDLE_RUNTIME_ID = "runtime_id";

    /**
     * Threshold in ms between Handler posting and alarms in run(Runnable, long); it is not the
     * wake lock duration, which handle sets to 500 plus the delay.
     */
    private long WAKE_LOCK_TIME = 2000;

    private static WakeTimer sInstance;

    private Context mContext;
    private AlarmManager mAlarmManager;
    private PowerManager mPowerManager;
    private MessageWhat mMessageWhat;
    private HashMap<Runnable, Run> mAlarmRuns = new HashMap<Runnable, Run>();
    private SparseArray<Run> mAlarmWhatRuns = new SparseArray<Run>();

    private HashMap<Runnable, Runnable> mWakeLockRuns = new HashMap<Runnable, Runnable>();
    private Handler mWakeLockHandler = new Handler(Looper.getMainLooper());

    private TimerReceiver mTimerReceiver;
    /**
     * Random per instance and carried in every alarm Intent, so broadcasts scheduled by another
     * WakeTimer instance are ignored.
     */
    private String mRuntimeId = UUID.randomUUID().toString();

    protected WakeTimer(Context context) {
        mContext = context;
        mAlarmManager = (AlarmManager) mContext
                .getSystemService(Context.ALARM_SERVICE);
        mPowerManager = (PowerManager) mContext
                .getSystemService(Context.POWER_SERVICE);
        mMessageWhat = new MessageWhat();
        mTimerReceiver = new TimerReceiver();
        try {
            // If registration fails the error is only logged, and this instance's alarm broadcasts
            // never reach its TimerReceiver.
            mContext.registerReceiver(mTimerReceiver, new IntentFilter(
                    TIMER_ACTION));
        } catch (Throwable e) {
            LogUtil.error(TAG, "init", e);
        }
    }

    /**
     * The context from the first call is kept; later contexts are ignored until destory clears the
     * instance.
     */
    public static synchronized WakeTimer getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WakeTimer(context);
        }
        return sInstance;
    }

    /**
     * Destory timer.
     */
    public synchronized void destory() {
        LogUtil.stack(TAG, "destory");
        synchronized (WakeTimer.class) {
            // Clears the singleton only if it is still this object, so a newer instance stays in
            // place.
            if (sInstance == this) {
                sInstance = null;
            }
        }
        if (mTimerReceiver != null) {
            try {
                mContext.unregisterReceiver(mTimerReceiver);
            } catch (Throwable e) {
                LogUtil.error(TAG, "destory", e);
            }
            mTimerReceiver = null;
        }
        synchronized (mAlarmRuns) {
            for (Map.Entry<Runnable, Run> entry : mAlarmRuns.entrySet()) {
                // Each alarm is cancelled before both maps are cleared, so no broadcast arrives
                // for forgotten runs.
                mAlarmManager.cancel(entry.getValue().pendingIntent);
            }
            mAlarmRuns.clear();
            mAlarmWhatRuns.clear();
        }
        synchronized (mWakeLockRuns) {
            for (Map.Entry<Runnable, Runnable> entry : mWakeLockRuns
                    .entrySet()) {
                // Removes pending Handler wrappers; any wake locks they acquired still expire by
                // their own timeout.
                mWakeLockHandler.removeCallbacks(entry.getValue());
            }
            mWakeLockRuns.clear();
        }
    }

    /**
     * run immediately.
     */
    public void run(Runnable runnable) {
        run(runnable, 0);
    }

    /**
     * Relative timer.
     */
    public void run(Runnable runnable, long delay) {
        // Delays of 0 or less, or at most WAKE_LOCK_TIME, are posted on the Handler; longer delays
        // use an alarm. With the default of 2000, a delay of 1000 goes through the Handler and
        // 5000 uses an alarm.
        final boolean isCallbackImmediately = WAKE_LOCK_TIME >= 0
                && (delay <= WAKE_LOCK_TIME || delay <= 0);
        if (isCallbackImmediately) {
            handle(runnable, delay);
        } else {
            send(runnable, delay, 0);
        }
    }

    /**
     * Repeat timer also realtive timer .
     */
    public void runRepeat(Runnable runnable, long interval, long delay) {
        // Always uses an alarm, even for short delays; the first run comes after delay and later
        // ones every interval, and an interval of 0 or less makes it one-shot.
        send(runnable, delay, interval);
    }

    /**
     * Cancel one timer.
     */
    public void cancel(Runnable runnable) {
        // A runnable that is not scheduled is a no-op; otherwise both its alarm and its Handler
        // registration are removed.
        synchronized (mAlarmRuns) {
            Run run = mAlarmRuns.remove(runnable);
            if (run != null) {
                mAlarmWhatRuns.remove(run.what);
                mAlarmManager.cancel(run.pendingIntent);
            }
        }
        synchronized (mWakeLockRuns) {
            Runnable run = mWakeLockRuns.remove(runnable);
            if (run != null) {
                mWakeLockHandler.removeCallbacks(run);
            }
        }
    }

    /**
     * A negative value sends every run(Runnable, long) call, even with delay 0, through an alarm.
     */
    public void setWakeLockTime(long millis) {
        WAKE_LOCK_TIME = millis;
    }

    public long getWakeLockTime() {
        return WAKE_LOCK_TIME;
    }

    /**
     * Set timer.
     */
    private void send(Runnable runnable, long millis, long interval) {
        // Negative delays are clamped so the alarm fires at once.
        if (millis < 0) {
            millis = 0;
        }
        Run run = new Run();
        run.runnable = runnable;
        // A fresh code per call, used as the PendingIntent request code so each schedule gets its
        // own PendingIntent instead of updating an earlier one with the same action.
        run.what = mMessageWhat.next();
        Intent intent = new Intent(TIMER_ACTION);
        intent.putExtra(BUNDLE_WHAT, run.what);
        intent.putExtra(BUNDLE_INTERVAL, interval);
        intent.putExtra(BUNDLE_RUNTIME_ID, mRuntimeId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext,
                run.what, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        run.pendingIntent = pendingIntent;
        synchronized (mAlarmRuns) {
            // Scheduling the same runnable again replaces its map entry and cancels the earlier
            // alarm.
            Run old = mAlarmRuns.put(run.runnable, run);
            if (old != null) {
                mAlarmWhatRuns.remove(old.what);
                mAlarmManager.cancel(old.pendingIntent);
            }
            mAlarmWhatRuns.put(run.what, run);
        }
        // The elapsed-realtime base is not affected by wall-clock changes, and the WAKEUP type
        // wakes the device to deliver the broadcast.
        mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + millis, pendingIntent);
    }

    /**
     * Acquire wake lock by yourself.
     */
    private void handle(final Runnable runnable, long delay) {
        final PowerManager.WakeLock wakeLock = mPowerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, "wake" + mMessageWhat.next());
        // A negative delay is clamped, and the lock's timeout is 500 ms plus the delay (1500 ms
        // for a 1000 ms post), so it is released even if the wrapper is cancelled and never runs.
        if (delay < 0) {
            delay = 0;
        }
        // Overtime run and release wake lock.
        wakeLock.acquire(500 + delay);
        Runnable run = new Runnable() {

            @Override
            public void run() {
                synchronized (mWakeLockRuns) {
                    // Removes the entry only if this wrapper is still the registered one, leaving
                    // a newer schedule of the same runnable intact.
                    if (mWakeLockRuns.get(runnable) == this) {
                        mWakeLockRuns.remove(runnable);
                    }
                }
                runnable.run();
                // The timeout may already have released the lock, so it is released only while
                // still held.
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
        };
        synchronized (mWakeLockRuns) {
            // Keyed by the caller's runnable so cancel() can find the wrapper; the entry is
            // removed when it runs.
            mWakeLockRuns.put(runnable, run);
        }
        mWakeLockHandler.postDelayed(run, delay);
    }

    private class TimerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without this instance's runtime id are ignored.
            String intextRuntimeId = intent.getStringExtra(BUNDLE_RUNTIME_ID);
            if ((intextRuntimeId != null)
                    && (intextRuntimeId.equals(mRuntimeId))) {
                int what = intent.getIntExtra(BUNDLE_WHAT, 0);
                long interval = intent.getLongExtra(BUNDLE_INTERVAL, 0);
                Run run;
                synchronized (mAlarmRuns) {
                    // Looks up the run by what; a cancelled or replaced run is already gone from
                    // this map, so its late broadcast does nothing.
                    run = mAlarmWhatRuns.get(what);
                    if (run != null) {
                        mAlarmWhatRuns.remove(what);
                        // The callback runs on the receiver's thread while holding the mAlarmRuns
                        // lock; a reschedule from inside it takes that same lock again.
                        run.runnable.run();
                        // If the callback scheduled the same runnable again, mAlarmRuns now holds
                        // a newer Run, so run is nulled, the repeat below is skipped and the new
                        // schedule wins.
                        if (mAlarmRuns.get(run.runnable) == run) {
                            mAlarmRuns.remove(run.runnable);
                        } else {
                            run = null;
                        }
                    }
                    if ((interval > 0) && (run != null)) {
                        // Chains the next repeat: runRepeat(r, 60000, 0) fires almost at once, and
                        // each firing schedules the next one 60000 ms later with a new what.
                        runRepeat(run.runnable, interval, interval);
                    }
                }
            }
        }
    }
}
