/*
 * Service that builds the phone-location database off the main thread: each start request launches
 * one worker unless a worker is already running, and the worker runs the NumLocationManager
 * initialiser, logs its result and duration, then stops the service.
 */
package com.lenovo.ideafriend.utils.phonecity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class DatabaseInitService extends Service implements Runnable {
	static private boolean mIsThreadRun;
	
	@Override
	public void run() {
		long start = System.currentTimeMillis();
		NumLocationManager nlm = NumLocationManager.getInstance();
		boolean result = nlm.initDatabase(this.getApplicationContext());
		long end = System.currentTimeMillis();
		
		Log.d("devuser", "init finish:result = " + result + "; time = " + (end - start));
		
		// Cleared before stopSelf so the next start can launch a fresh worker.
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
		return null;
	}
}
