package com.lenovo.RPSFeedback.sdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtil {

    private static final String TAG = "StringUtil";

    public static String encode(String str) {
        try {
            if (null != str) {
                // URLEncoder uses form encoding, turning spaces into "+". This replacement gives
                // "%20", as in a URL path: "a b" becomes "a%20b".
                str = URLEncoder.encode(str, "UTF-8").replace("+", "%20");
            } else {
                // Null input becomes "" so that callers can concatenate without checks.
                str = "";
            }
        } catch (UnsupportedEncodingException e) {
            TLog.e(TAG, "exception when encode, str is: " + str);
        }

        return str;
    }

    /**
     * Replace invalid characters in str.
     *
     * @param str input String
     * @return replaced string
     */
    public static String replaceInvalidCharacter(String str) {
        try {
            // Every character outside the allowed set, including non-ASCII, becomes "?". Null
            // input throws inside the try, which is caught, and null is returned.
            str = str.replaceAll("[^0-9a-zA-Z /():,;*+=_.-]", "?");
        } catch (Exception e) {
            TLog.e(TAG, "exception when replace, str is: " + str);
        }
        return str;
    }

    /**
     * Remove invalid characters in file name.
     *
     * @param str file name
     * @return file name without invalid characters
     */
    public static String replaceInvalidFileName(String str) {
        try {
            // Drops every character except letters, digits, "_" and ".", so "my file(1).txt"
            // becomes "myfile1.txt".
            str = str.replaceAll("[^0-9a-zA-Z_.]", "");
        } catch (Exception e) {
            TLog.e(TAG, "exception when replace, str is: " + str);
        }
        return str;
    }
}
