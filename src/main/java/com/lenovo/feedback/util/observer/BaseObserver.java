/*
 * Callback contract for BaseObservable: interest filters event codes, and onUpdate receives the
 * accepted ones on the main thread.
 */
package com.lenovo.feedback.util.observer;

public interface BaseObserver {

    public abstract boolean interest(int what);

    public abstract void onUpdate(int what, Object obj);

}
