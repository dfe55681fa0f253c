package com.lenovo.ideafriend.contacts.util;

import android.net.Uri;

/**
 * Helpers for URIs.
 */
public class UriUtils {
    /** Whether two URIs are equal, two nulls included. */
    public static boolean areEqual(Uri uri1, Uri uri2) {
        // Both null counts as equal. The next check makes sure equals is never called on null.
        if (uri1 == null && uri2 == null) {
            return true;
        }
        if (uri1 == null || uri2 == null) {
            return false;
        }
        return uri1.equals(uri2);
    }
}
