package com.lenovo.ideafriend.contacts.util;

/**
 * Constants of the contacts screens.
 */
public class Constants {
    /** The contacts provider's base URI; groups and the location groups hang under it. */
    public static final String CONTACTS_URI_BASE = "content://com.android.contacts";
}
