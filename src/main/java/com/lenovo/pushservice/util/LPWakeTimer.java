package com.lenovo.pushservice.util;

import android.content.Context;

import com.lenovo.imsdk.util.WakeTimer;

/**
 * The push service's own timer: imsdk's WakeTimer (Handler with a wake lock for short delays,
 * AlarmManager wakeups for longer ones), as a second instance, so the service's destory() leaves
 * the IM client's timers running.
 */
public class LPWakeTimer extends WakeTimer {

	private static LPWakeTimer sInstance;

	private LPWakeTimer(Context context) {
		super(context);
	}

	/**
	 * Lazily created, one per process until destory() clears it.
	 */
	public static synchronized LPWakeTimer getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new LPWakeTimer(context);
		}
		return sInstance;
	}

	@Override
	public synchronized void destory() {
		super.destory();
		synchronized (LPWakeTimer.class) {
			// Only clears the slot if it still holds this instance, so a newer timer from
			// getInstance is kept.
			if (sInstance == this) {
				sInstance = null;
			}
		}
	}
}
