package com.lenovo.phonecity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Parses the number location data of com.lenovo.phonecity.NumLocationManager on a thread of its own
 * (the twin of utils.phonecity.DatabaseInitService, for this package's manager).
 */
public class DatabaseInitService extends Service implements Runnable {
	/**
	 * Static, so the guard holds across service instances; the worker clears it when done.
	 */
	static private boolean mIsThreadRun;

	@Override
	public void run() {
		long start = System.currentTimeMillis();
		NumLocationManager nlm = NumLocationManager.getInstance();
		boolean result = nlm.initDatabase(this.getApplicationContext());
		long end = System.currentTimeMillis();

		Log.d("devuser", "init finish:result = " + result + "; time = " + (end - start));

		// Cleared before stopSelf(), so a later start launches a new run.
		mIsThreadRun = false;
		this.stopSelf();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// only one initialisation thread at a time
		if(!mIsThreadRun) {
			mIsThreadRun = true;
			new Thread(this).start();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Start-only service; binding is refused.
		return null;
	}
}
