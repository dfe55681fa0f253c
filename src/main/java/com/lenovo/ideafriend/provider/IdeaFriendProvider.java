package com.lenovo.ideafriend.provider;

import java.util.ArrayList;

/**
 * The app's own provider. The dialer search filters the contacts, call log and yellow page
 * entries held in its search cache.
 */
public class IdeaFriendProvider {
    private static final Object sSearchCacheLock = new Object();
    private static ArrayList<SearchCacheItem> sSearchCache = new ArrayList<SearchCacheItem>();

    /**
     * Replaces the whole search cache; the next dialer search filters the new items.
     */
    public static void updateDialerSearchCache(ArrayList<SearchCacheItem> items) {
        synchronized (sSearchCacheLock) {
            sSearchCache = items != null ? items : new ArrayList<SearchCacheItem>();
        }
    }
}
