package com.lenovo.ideafriend.contacts.util;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

/**
 * Phone number tests of the contact lists.
 */
public final class TelephonyUtils {
    private TelephonyUtils() {
    }

    /**
     * Whether the text is a phone number rather than a name: only dialable characters (digits,
     * '+', '*', '#', separators) with at least one digit.
     */
    public static boolean isPhoneNumber(String text) {
        // Null and "" are never numbers.
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        boolean hasDigit = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Anything other than a digit must be dialable per PhoneNumberUtils or one of space,
            // '-', '(', ')' or '.', so "(555) 123-4567" passes.
            if (Character.isDigit(c)) {
                hasDigit = true;
            } else if (!PhoneNumberUtils.isDialable(c)
                    && c != ' ' && c != '-' && c != '(' && c != ')' && c != '.') {
                return false;
            }
        }
        // Separators alone, such as "+-", contain no digit and are rejected.
        return hasDigit;
    }
}
