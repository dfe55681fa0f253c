/*
 * Sends integer-coded events to registered BaseObserver instances on the main thread. update()
 * posts a Message to a Handler bound to the main Looper. handleMessage then calls onUpdate with
 * the code and payload on each observer whose interest() accepts the code. Registration, removal
 * and delivery all lock the observer set, so observers can be added or removed from any thread.
 */
package com.lenovo.feedback.util.observer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class BaseObservable {

    private Set<BaseObserver> mObservers;

    public BaseObservable() {
        mObservers = new HashSet<BaseObserver>();
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(Message msg) {
            // Locks the same set that register/unregister lock and loops over a copy, so observers
            // may change the set from within onUpdate.
            synchronized (mObservers) {
                Iterator<BaseObserver> iterator = new HashSet<BaseObserver>(mObservers).iterator();
                while (iterator.hasNext()) {
                    BaseObserver observer = iterator.next();
                    if (observer.interest(msg.what))
                        observer.onUpdate(msg.what, msg.obj);
                }
            }
        }

    };

    public void register(final BaseObserver observer) {
        synchronized (mObservers) {
            if (!mObservers.contains(observer))
                mObservers.add(observer);
        }
    }

    public void unregister(final BaseObserver observer) {
        synchronized (mObservers) {
            mObservers.remove(observer);
        }
    }

    public void unregisterAll() {
        synchronized (mObservers) {
            mObservers.clear();
        }
    }

    /**
     * Posting is skipped when no observer is registered at call time. The set is read again on the
     * main thread at delivery, so an observer registered between the post and the delivery still
     * receives the event.
     */
    public synchronized void update(int what, Object obj) {
        if (observerCount() != 0) {
            Message msg = mHandler.obtainMessage(what);
            msg.obj = obj;
            mHandler.sendMessage(msg);
        }
    }

    public int observerCount() {
        return mObservers.size();
    }

}
