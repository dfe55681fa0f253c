package com.lenovo.ideafriend.mms.android.util;

import java.util.HashMap;

/**
 * Keeps, for a message being sent, the token (the thread id) its sending progress is reported
 * under.
 */
public class SendingProgressTokenManager {
    public static final long NO_TOKEN = -1L;

    /**
     * Guarded by the class lock of the synchronized methods. Entries are never removed here, and
     * put overwrites.
     */
    private static final HashMap<Object, Long> TOKEN_POOL = new HashMap<Object, Long>();

    private SendingProgressTokenManager() {
    }

    public static synchronized long get(Object key) {
        Long token = TOKEN_POOL.get(key);
        // NO_TOKEN when the key was never put.
        return token != null ? token : NO_TOKEN;
    }

    public static synchronized void put(Object key, long token) {
        TOKEN_POOL.put(key, token);
    }
}
