package com.lenovo.ideafriend.mms.lenovo.wappush;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

/**
 * Removes SI (service indication) WAP push messages whose si-expires time has passed, as the SI
 * specification asks. The messaging home starts the worker thread on create, runs the check
 * while it is shown (now, then once a minute) and ends the thread on destroy.
 */
public class SiExpiredCheck {
    private static final String TAG = "SiExpiredCheck";

    private static final Uri WAPPUSH_SI_URI = Uri.parse("content://wappush/si");
    /** si-expires, in seconds since the epoch; 0 means the message never expires. */
    private static final String EXPIRATION = "expiration";
    /**
     * A message matches only when 0 < expiration < now. Messages with 0 never match, so they stay.
     */
    private static final String EXPIRED_SELECTION = EXPIRATION + " > 0 AND " + EXPIRATION + " < ?";

    private static final int MSG_CHECK = 1;
    private static final long CHECK_INTERVAL = 60 * 1000L;

    private final Context mContext;
    private HandlerThread mThread;
    private Handler mHandler;

    public SiExpiredCheck(Context context) {
        mContext = context;
    }

    /**
     * This is a no-op while a thread exists, so repeated calls don't start a second thread.
     */
    public void startSiExpiredCheckThread() {
        if (mThread != null) {
            return;
        }
        mThread = new HandlerThread("SiExpiredCheck");
        mThread.start();
        mHandler = new Handler(mThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_CHECK) {
                    deleteExpiredMessages();
                    // Each check schedules the next one. A single MSG_CHECK keeps the cycle going
                    // until it is removed.
                    sendEmptyMessageDelayed(MSG_CHECK, CHECK_INTERVAL);
                }
            }
        };
    }

    public void startExpiredCheck() {
        if (mHandler != null) {
            // Pending checks are removed first, so repeated starts run one cycle, not several.
            mHandler.removeMessages(MSG_CHECK);
            mHandler.sendEmptyMessage(MSG_CHECK);
        }
    }

    /**
     * This is a no-op before the thread starts or after it ends.
     */
    public void stopExpiredCheck() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_CHECK);
        }
    }

    public void stopSiExpiredCheckThread() {
        stopExpiredCheck();
        if (mThread != null) {
            // Quit drops pending messages. The handler is cleared so later start and stop calls do
            // nothing until the thread is started again.
            mThread.quit();
            mThread = null;
            mHandler = null;
        }
    }

    private void deleteExpiredMessages() {
        // expiration holds seconds, so the milliseconds are divided by 1000.
        String now = String.valueOf(System.currentTimeMillis() / 1000L);
        try {
            int count = mContext.getContentResolver().delete(WAPPUSH_SI_URI, EXPIRED_SELECTION,
                    new String[] { now });
            if (count > 0) {
                Log.d(TAG, "deleted expired SI messages: " + count);
            }
        } catch (RuntimeException e) {
            // no WAP push provider on this device
            Log.w(TAG, "SI expiry check failed: " + e);
        }
    }
}
