/*
 * Callback that receives a loaded item of type T together with any Throwable raised while loading
 * it.
 */
package com.lenovo.ideafriend.mms.android.util;

public interface ItemLoadedCallback<T> {
    void onItemLoaded(T item, Throwable exception);
}
