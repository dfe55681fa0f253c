package com.lenovo.ideafriend.mms.android;

import android.os.Build;

/**
 * Messaging's application-wide helpers. Written by the shell part with only the member the in-app
 * keyboard calls (LenovoEntryKeyboardHelper); the messaging part owns the rest of this class.
 */
public class MmsApp {

    /** The platform's API level (Build.VERSION.SDK_INT). */
    public static int getAndroidSDKVersion() {
        return Build.VERSION.SDK_INT;
    }
}
