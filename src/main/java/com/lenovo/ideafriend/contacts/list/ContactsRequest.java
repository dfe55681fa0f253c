/*
 * Holds what resolving the launching intent decided for the contacts list. That is one action code
 * from the constants below, plus an optional redirect intent, activity title, search flag and
 * query, and contact URI. It is a plain mutable holder with no checks, and each setter simply
 * overwrites its field.
 */
package com.lenovo.ideafriend.contacts.list;

import android.content.Intent;
import android.net.Uri;

/**
 * What the contacts list was started for, worked out from the launching intent by
 * {@link ContactsIntentResolver}.
 */
public class ContactsRequest {
    /**
     * Action codes are plain ints compared by value; setActionCode accepts any int, not only these
     * constants.
     */
    public static final int ACTION_DEFAULT = 10;
    public static final int ACTION_ALL_CONTACTS = 15;
    public static final int ACTION_CONTACTS_WITH_PHONES = 17;
    public static final int ACTION_STARRED = 30;
    public static final int ACTION_FREQUENT = 40;
    public static final int ACTION_STREQUENT = 50;
    public static final int ACTION_INSERT_OR_EDIT_CONTACT = 80;
    public static final int ACTION_VIEW_CONTACT = 140;

    private boolean mValid = true;
    /**
     * A request whose code is never set reports ACTION_DEFAULT.
     */
    private int mActionCode = ACTION_DEFAULT;
    /**
     * The resolver sets this only for the dial-number and create-contact suggestion actions; it
     * stays null for every other request.
     */
    private Intent mRedirectIntent;
    private CharSequence mTitle;
    private boolean mSearchMode;
    private String mQueryString;
    private boolean mDirectorySearchEnabled = true;
    /**
     * The contact to view for ACTION_VIEW_CONTACT. It is null when the view intent carried no
     * data.
     */
    private Uri mContactUri;

    public boolean isValid() {
        return mValid;
    }

    public Intent getRedirectIntent() {
        return mRedirectIntent;
    }

    public void setRedirectIntent(Intent intent) {
        mRedirectIntent = intent;
    }

    public void setActivityTitle(CharSequence title) {
        mTitle = title;
    }

    public CharSequence getActivityTitle() {
        return mTitle;
    }

    public int getActionCode() {
        return mActionCode;
    }

    public void setActionCode(int actionCode) {
        mActionCode = actionCode;
    }

    public boolean isSearchMode() {
        return mSearchMode;
    }

    public void setSearchMode(boolean flag) {
        mSearchMode = flag;
    }

    public String getQueryString() {
        return mQueryString;
    }

    public void setQueryString(String string) {
        mQueryString = string;
    }

    public boolean isDirectorySearchEnabled() {
        return mDirectorySearchEnabled;
    }

    public Uri getContactUri() {
        return mContactUri;
    }

    public void setContactUri(Uri contactUri) {
        this.mContactUri = contactUri;
    }

    @Override
    public String toString() {
        return "{ContactsRequest:mValid=" + mValid + " mActionCode=" + mActionCode
                + " mRedirectIntent=" + mRedirectIntent + " mTitle=" + mTitle + " mSearchMode="
                + mSearchMode + " mQueryString=" + mQueryString + " mContactUri=" + mContactUri
                + "}";
    }
}
