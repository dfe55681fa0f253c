/*
 * Loads the native ideafriend_sql library on class initialization and exposes its dialer-search
 * filter.
 */
package com.lenovo.ideafriend.provider;

public class SqliteInterface {

    static {
        System.loadLibrary("ideafriend_sql");
    }
    
    public native static void DialerSearcheFiltItems(SearchCacheItem[] items, String filter,
            String english);
}
