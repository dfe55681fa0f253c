package com.lenovo.ideafriend.contacts.preference;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The display options of the contact list: sort by first or last name, show names first name
 * first or last name first.
 */
public final class ContactsPreferences {
    public static final String SORT_ORDER_KEY = "android.contacts.SORT_ORDER";
    public static final String DISPLAY_ORDER_KEY = "android.contacts.DISPLAY_ORDER";

    public static final int SORT_ORDER_PRIMARY = 1;
    public static final int SORT_ORDER_ALTERNATIVE = 2;
    public static final int DISPLAY_ORDER_PRIMARY = 1;
    public static final int DISPLAY_ORDER_ALTERNATIVE = 2;

    private ContactsPreferences() {
    }

    public static int getSortOrder(Context context) {
        // The order is stored as a string and parsed here. With nothing stored it is the primary
        // order, 1. A stored value that is not a number throws NumberFormatException.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(SORT_ORDER_KEY, String.valueOf(SORT_ORDER_PRIMARY)));
    }

    public static int getDisplayOrder(Context context) {
        // Read the same way as the sort order: unset means the primary order, 1.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(DISPLAY_ORDER_KEY, String.valueOf(DISPLAY_ORDER_PRIMARY)));
    }
}
