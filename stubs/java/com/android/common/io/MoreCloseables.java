package com.android.common.io;

import android.database.Cursor;

/**
 * Stand-in for AOSP's android-common MoreCloseables (not on Maven): the call the call log makes.
 */
public class MoreCloseables {
    /** Closes the cursor if it is not null. */
    public static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
