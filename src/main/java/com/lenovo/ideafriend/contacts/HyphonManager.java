package com.lenovo.ideafriend.contacts;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Formats phone numbers for display, with the separators of the user's country.
 */
public class HyphonManager {
    private static HyphonManager sInstance;

    /**
     * Created lazily under the class lock; the instance holds no state.
     */
    public static synchronized HyphonManager getInstance() {
        if (sInstance == null) {
            sInstance = new HyphonManager();
        }
        return sInstance;
    }

    /** The number formatted for the locale's country; the number as given if it has no format. */
    public String formatNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return number;
        }
        final String formatted = PhoneNumberUtils.formatNumber(number,
                Locale.getDefault().getCountry());
        return formatted == null ? number : formatted;
    }
}
