package com.lenovo.ideafriend.contacts;

import android.util.LruCache;

/**
 * Loads and caches contact photos. Written by the shell part with only the member the theme code
 * calls (Theme_Utils.InitTheme); the contacts part owns the rest of this class.
 */
public abstract class ContactPhotoManager {

    /** Photos and default images, drawn in the look of the current theme. */
    protected static final LruCache<Object, Object> sPhotoCache = new LruCache<Object, Object>(256);

    /** Drops the cached photos, so they are drawn again with the new theme's placeholders. */
    public static void clearPhoneCache() {
        sPhotoCache.evictAll();
    }
}
