package com.lenovo.ideafriend.mms.android.util;

import android.net.Uri;

/**
 * Tracks an asynchronous item load and allows it to be cancelled per URI.
 */
public interface ItemLoadedFuture {
    // Called to indicate that the async action has completed.
    void setIsDone(boolean done);

    // Called to check if the async operation has completed.
    boolean isDone();

    void cancel(Uri uri);
}
