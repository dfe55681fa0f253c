package com.lenovo.ideafriend.contacts.quickcontact;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.HashMap;

/**
 * Remembers, per kind of intent (action, mimetype and URI scheme), whether an app handles it,
 * so that the quick contact only offers actions that can be performed.
 */
public final class ResolveCache {
    private static ResolveCache sInstance;

    private final PackageManager mPackageManager;
    private final HashMap<String, Boolean> mCache = new HashMap<String, Boolean>();

    public static synchronized ResolveCache getInstance(Context context) {
        if (sInstance == null) {
            // The application context is used so the process-wide instance does not hold on to an
            // activity.
            sInstance = new ResolveCache(context.getApplicationContext().getPackageManager());
        }
        return sInstance;
    }

    private ResolveCache(PackageManager packageManager) {
        mPackageManager = packageManager;
    }

    /** Whether an app performs the action's intent (or else its alternate intent). */
    public boolean hasResolve(Action action) {
        return resolves(action.getMimeType(), action.getIntent())
                || resolves(action.getMimeType(), action.getAlternateIntent());
    }

    private boolean resolves(String mimeType, Intent intent) {
        if (intent == null) {
            return false;
        }
        // The key leaves out the rest of the URI, so all numbers of a kind share one lookup, e.g.
        // "vnd.android.cursor.item/phone_v2|android.intent.action.SENDTO|smsto".
        final String key = mimeType + "|" + intent.getAction() + "|"
                + (intent.getData() == null ? null : intent.getData().getScheme());
        synchronized (mCache) {
            Boolean resolves = mCache.get(key);
            if (resolves == null) {
                // Answers stay for the life of the process; nothing here clears them.
                resolves = !mPackageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
                mCache.put(key, resolves);
            }
            return resolves;
        }
    }
}
