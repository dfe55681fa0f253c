package com.lenovo.ideafriend.mms.android.ui;

import android.os.Handler;
import android.os.HandlerThread;
import android.widget.AbsListView;

import com.lenovo.ideafriend.contacts.ContactPhotoManager;

/**
 * The scroll listener of the message lists: while a list of at least minCursorCount rows flings,
 * contact photos stop loading, so that the rows scroll smoothly; they load again once the list has
 * rested for a moment. The wait runs on a thread of the given name, which ends once the photos
 * load again (or by destroyThread).
 */
public class MyScrollListener implements AbsListView.OnScrollListener {
    private static final long RESUME_DELAY_MS = 200;

    private final int mMinCursorCount;
    private final String mThreadName;
    private HandlerThread mThread;
    private Handler mHandler;
    private ContactPhotoManager mPhotoManager;

    public MyScrollListener(int minCursorCount, String threadName) {
        mMinCursorCount = minCursorCount;
        mThreadName = threadName;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Taken from the first list that scrolls.
        if (mPhotoManager == null) {
            mPhotoManager = ContactPhotoManager.getInstance(view.getContext());
        }
        // Short lists never pause. A fling also drops a pending resume so photos don't come back
        // mid-fling.
        if (scrollState == SCROLL_STATE_FLING && view.getCount() >= mMinCursorCount) {
            synchronized (this) {
                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                }
            }
            mPhotoManager.pause();
        } else if (scrollState == SCROLL_STATE_IDLE) {
            scheduleResume();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }

    private synchronized void scheduleResume() {
        if (mThread == null) {
            mThread = new HandlerThread(mThreadName);
            mThread.start();
            mHandler = new Handler(mThread.getLooper());
        }
        // Captured so a late run from an ended thread doesn't quit a newer one.
        final HandlerThread thread = mThread;
        final ContactPhotoManager photoManager = mPhotoManager;
        // Only the resume of the latest rest runs.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            public void run() {
                photoManager.resume();
                synchronized (MyScrollListener.this) {
                    if (mThread == thread) {
                        quitThread();
                    }
                }
            }
        }, RESUME_DELAY_MS);
    }

    /**
     * The caller holds the lock and mThread is not null.
     */
    private void quitThread() {
        mHandler.removeCallbacksAndMessages(null);
        mThread.quit();
        mThread = null;
        mHandler = null;
    }

    /** Ends the thread; photos asked for while paused load at once. */
    public synchronized void destroyThread() {
        if (mThread != null) {
            quitThread();
        }
        if (mPhotoManager != null) {
            // Resumes even when nothing was paused.
            mPhotoManager.resume();
        }
    }
}
