/*
 * Lazily creates and starts one shared background HandlerThread, and returns that same thread on
 * every later call.
 */
package com.lenovo.ideafriend.utils;

import android.os.HandlerThread;

/**
 * singleton class for IdeaFriendHandlerThread
 */
public class IdeafriendHandlerThread {
    private volatile static HandlerThread handlerThread = null;

    private IdeafriendHandlerThread() {}

    public static HandlerThread getInstance() {
        if (handlerThread == null) {
            // Double-checked locking on the class: the volatile field lets the unlocked read see a
            // published thread, and the second check stops two racing callers from each creating
            // one.
            synchronized (IdeafriendHandlerThread.class) {
                if (handlerThread == null) {
                    handlerThread = new HandlerThread("IdeaFriendHandlerThread", 1);
                    handlerThread.start();
                }
            }
        }
        return handlerThread;
    }
}
