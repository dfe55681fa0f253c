/*
 * No-op ItemLoadedFuture: setIsDone and cancel do nothing, and isDone always returns true.
 */
package com.lenovo.ideafriend.mms.android.util;

import android.net.Uri;

public class NullItemLoadedFuture implements ItemLoadedFuture {
    public void setIsDone(boolean done) {
    }

    public boolean isDone() {
        // Always reports completion
        return true;
    }

    public void cancel(Uri uri) {
    }
}
