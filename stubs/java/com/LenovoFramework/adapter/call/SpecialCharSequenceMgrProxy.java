package com.LenovoFramework.adapter.call;

import android.content.Context;

/**
 * Stand-in for the Lenovo ROM framework's SpecialCharSequenceMgrProxy (the ROM's own dialer codes,
 * absent on other devices): no custom codes; called members only.
 */
public class SpecialCharSequenceMgrProxy {

    public static boolean isCustom() {
        return false;
    }

    public static boolean handleChars(Context context, String input) {
        return false;
    }
}
