/*
 * Keeps one process-wide set of thread ids that have a draft: init creates the instance, refresh
 * replaces the whole set from the SMS draft box on a low-priority thread, and setDraftState
 * adjusts one entry. Set access locks on the instance, while the listener set has its own lock.
 * Listeners run on whichever thread made the change, so they may be called off the main thread.
 */
package com.lenovo.ideafriend.mms.android.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.Telephony.Sms;
import android.util.Log;

import java.util.HashSet;

/**
 * Which threads have a draft. The set is rebuilt from the SMS draft box by refresh() (on a
 * worker thread) and kept up to date by setDraftState; listeners hear of every change.
 */
public class DraftCache {
    private static final String TAG = "Mms/draft";

    private static DraftCache sInstance;

    private final Context mContext;
    private boolean mSavingDraft;
    private boolean mRebuildCacheCalled;
    private HashSet<Long> mDraftSet = new HashSet<Long>(4);
    private final HashSet<OnDraftChangedListener> mChangeListeners
            = new HashSet<OnDraftChangedListener>(1);

    public interface OnDraftChangedListener {
        void onDraftChanged(long threadId, boolean hasDraft);
    }

    private DraftCache(Context context) {
        mContext = context;
    }

    /**
     * Only the first call creates the instance, and getInstance returns null before it; the
     * application context is stored, not the caller's.
     */
    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new DraftCache(context.getApplicationContext());
        }
    }

    public static DraftCache getInstance() {
        return sInstance;
    }

    /** Rebuilds the set of threads with a draft, on a worker thread. */
    public void refresh() {
        // Set before the worker runs, so isRebuildCacheCalled is already true while the query is
        // still pending.
        mRebuildCacheCalled = true;
        Thread thread = new Thread(new Runnable() {
            public void run() {
                rebuildCache();
            }
        }, "DraftCache.refresh");
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    public boolean isRebuildCacheCalled() {
        return mRebuildCacheCalled;
    }

    private void rebuildCache() {
        HashSet<Long> newDraftSet = new HashSet<Long>();
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(Sms.Draft.CONTENT_URI,
                    new String[] { Sms.THREAD_ID }, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    newDraftSet.add(cursor.getLong(0));
                }
            }
        } catch (RuntimeException e) {
            // After a failed query the new set is partial or empty and still replaces the old one
            // below, so listeners hear the missing threads as having lost their draft.
            Log.e(TAG, "rebuildCache: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        HashSet<Long> oldDraftSet;
        // The swap happens under the instance lock, so hasDraft and setDraftState see either the
        // old set or the new one, never a half-built one.
        synchronized (this) {
            oldDraftSet = mDraftSet;
            mDraftSet = newDraftSet;
        }
        HashSet<OnDraftChangedListener> listeners;
        synchronized (mChangeListeners) {
            if (mChangeListeners.size() < 1) {
                return;
            }
            // Listeners are copied so they are called without the listener lock held. Example: old
            // {3, 7} and new {7, 9} report thread 9 as true, thread 3 as false, and nothing for 7.
            listeners = new HashSet<OnDraftChangedListener>(mChangeListeners);
        }
        // Tells the listeners of every thread whose state changed.
        for (long threadId : newDraftSet) {
            if (!oldDraftSet.contains(threadId)) {
                for (OnDraftChangedListener l : listeners) {
                    l.onDraftChanged(threadId, true);
                }
            }
        }
        for (long threadId : oldDraftSet) {
            if (!newDraftSet.contains(threadId)) {
                for (OnDraftChangedListener l : listeners) {
                    l.onDraftChanged(threadId, false);
                }
            }
        }
    }

    public synchronized void setSavingDraft(boolean savingDraft) {
        mSavingDraft = savingDraft;
    }

    public synchronized boolean getSavingDraft() {
        return mSavingDraft;
    }

    public void setDraftState(long threadId, boolean hasDraft) {
        if (threadId <= 0) {
            return;
        }
        boolean changed;
        synchronized (this) {
            // add and remove return whether the set changed, so only real changes are reported;
            // adding a thread that is already present notifies no one.
            changed = hasDraft ? mDraftSet.add(threadId) : mDraftSet.remove(threadId);
        }
        if (changed) {
            // Here, unlike in rebuildCache, the listeners are called while the listener lock is
            // held.
            synchronized (mChangeListeners) {
                for (OnDraftChangedListener l : mChangeListeners) {
                    l.onDraftChanged(threadId, hasDraft);
                }
            }
        }
    }

    public synchronized boolean hasDraft(long threadId) {
        return mDraftSet.contains(threadId);
    }

    public void addOnDraftChangedListener(OnDraftChangedListener l) {
        synchronized (mChangeListeners) {
            mChangeListeners.add(l);
        }
    }

    public void removeOnDraftChangedListener(OnDraftChangedListener l) {
        synchronized (mChangeListeners) {
            mChangeListeners.remove(l);
        }
    }
}
