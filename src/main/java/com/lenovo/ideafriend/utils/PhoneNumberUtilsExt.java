package com.lenovo.ideafriend.utils;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Phone number helpers for display.
 */
public final class PhoneNumberUtilsExt {

    /** Left-to-right embedding and pop directional formatting marks. */
    private static final char LRE = '\u202A';
    private static final char PDF = '\u202C';

    private PhoneNumberUtilsExt() {
    }

    /**
     * In a right-to-left locale a number with a plus sign is wrapped in left-to-right marks, so
     * the plus stays in front of the digits; otherwise the number is returned as it is.
     */
    public static String fixPhoneNumberPlusSymbolOnRtl(String number) {
        // Null, empty and plus-less numbers come back unchanged, as does any number outside a
        // right-to-left locale.
        if (TextUtils.isEmpty(number) || number.indexOf('+') < 0) {
            return number;
        }
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) != android.view.View.LAYOUT_DIRECTION_RTL) {
            return number;
        }
        // For example, "+12345" becomes LRE "+12345" PDF, two characters longer.
        return LRE + number + PDF;
    }
}
