package com.lenovo.ideafriend.mms.android.transaction;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A source of changes that Observers attach to; notifyObservers calls each attached observer's
 * update with this observable.
 */
public abstract class Observable {
    /**
     * A copy-on-write list: notifyObservers walks a snapshot, so an observer may attach or detach
     * during update.
     */
    private final CopyOnWriteArrayList<Observer> mObservers = new CopyOnWriteArrayList<Observer>();

    public void attach(Observer observer) {
        // Attaching an observer twice still gives it only one update per notification.
        mObservers.addIfAbsent(observer);
    }

    public void detach(Observer observer) {
        mObservers.remove(observer);
    }

    /**
     * Observers are called on the calling thread, in the order they attached.
     */
    protected void notifyObservers() {
        for (Observer observer : mObservers) {
            observer.update(this);
        }
    }
}
