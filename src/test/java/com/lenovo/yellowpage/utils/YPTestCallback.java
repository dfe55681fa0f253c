/*
 * Records whether onPreUI ran and the result bundle; await polls up to 1000 times 10 ms apart,
 * idling the main looper, then asserts onPreUI ran and returns the result, which is null on
 * timeout.
 */
package com.lenovo.yellowpage.utils;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Waits for the yellow-page operation that reports to it, running the main looper meanwhile. */
class YPTestCallback implements YPUICallback {
	Bundle mResult;
	boolean mPre;

	@Override
	public void onPreUI() {
		mPre = true;
	}

	@Override
	public void onPostUI(Bundle result) {
		mResult = result;
	}

	@Override
	public Context getContext() {
		return RuntimeEnvironment.getApplication();
	}

	Bundle await() throws InterruptedException {
		for (int i = 0; i < 1000 && mResult == null; i++) {
			Thread.sleep(10);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(mPre);
		return mResult;
	}
}
