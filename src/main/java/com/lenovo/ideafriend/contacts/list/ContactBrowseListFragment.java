package com.lenovo.ideafriend.contacts.list;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

import java.util.List;

/**
 * A contact list for browsing: shows the contacts of a filter, keeps one contact selected (in
 * two-pane layouts) and tells its listener when a contact is to be viewed.
 */
public abstract class ContactBrowseListFragment extends
        ContactEntryListFragment<ContactListAdapter> {
    private ContactListFilter mFilter;
    private Uri mSelectedContactUri;
    private long mSelectedContactId;
    private boolean mSelectionRequired;
    private OnContactBrowserActionListener mListener;

    public void setOnContactListActionListener(OnContactBrowserActionListener listener) {
        mListener = listener;
    }

    public ContactListFilter getFilter() {
        return mFilter;
    }

    public void setFilter(ContactListFilter filter) {
        setFilter(filter, true);
    }

    /**
     * Shows the contacts of the filter; restoreSelectedUri keeps the selected contact (when the
     * filter still shows it) rather than dropping it.
     */
    public void setFilter(ContactListFilter filter, boolean restoreSelectedUri) {
        // An unchanged filter (both null, or equal) returns early so the list is not reloaded; a
        // non-null filter replaced by null still goes through.
        if (mFilter == null && filter == null) {
            return;
        }
        if (mFilter != null && mFilter.equals(filter)) {
            return;
        }
        mFilter = filter;
        // Dropping the selection here does not call onSelectionChange on the listener.
        if (!restoreSelectedUri) {
            mSelectedContactUri = null;
            mSelectedContactId = 0;
        }
        // Before the adapter exists, configureAdapter hands it mFilter later.
        final ContactListAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.setFilter(filter);
        }
        reloadData();
    }

    @Override
    protected void configureAdapter() {
        super.configureAdapter();
        final ContactListAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.setFilter(mFilter);
        }
    }

    public Uri getSelectedContactUri() {
        return mSelectedContactUri;
    }

    public void setSelectedContactUri(Uri uri) {
        // Setting the same URI again (or null twice) does not notify the listener.
        if (uri == null ? mSelectedContactUri == null : uri.equals(mSelectedContactUri)) {
            return;
        }
        mSelectedContactUri = uri;
        mSelectedContactId = parseContactId(uri);
        if (mListener != null) {
            mListener.onSelectionChange();
        }
    }

    /**
     * The id is the last path segment when it is all digits, e.g. a lookup URI ending in /42 gives
     * 42; anything else gives 0, which means no selection.
     */
    private static long parseContactId(Uri uri) {
        if (uri == null) {
            return 0;
        }
        final List<String> segments = uri.getPathSegments();
        if (segments.isEmpty()) {
            return 0;
        }
        final String last = segments.get(segments.size() - 1);
        return TextUtils.isDigitsOnly(last) ? Long.parseLong(last) : 0;
    }

    /** Whether a contact has to stay selected (two-pane layouts). */
    public void setSelectionRequired(boolean required) {
        mSelectionRequired = required;
    }

    /** Loads the list again and selects the contact (e.g. one just created). */
    public void reloadDataAndSetSelectedUri(Uri uri) {
        setSelectedContactUri(uri);
        reloadData();
    }

    /** Takes the contact a picker returned as the selected one. */
    public void onPickerResult(Intent data) {
        if (data != null && data.getData() != null) {
            reloadDataAndSetSelectedUri(data.getData());
        }
    }

    @Override
    protected void onPartitionLoaded(int partitionIndex, Cursor data) {
        super.onPartitionLoaded(partitionIndex, data);
        // With no selection, a required selection falls on the first row's contact id (column 0).
        if (mSelectedContactId == 0 || data == null) {
            if (mSelectionRequired && data != null && data.moveToFirst() && mListener != null) {
                setSelectedContactUri(ContentUris.withAppendedId(Contacts.CONTENT_URI,
                        data.getLong(0)));
            }
            return;
        }
        // The selected contact may be gone (deleted, or not in the new filter).
        data.moveToPosition(-1);
        while (data.moveToNext()) {
            if (data.getLong(0) == mSelectedContactId) {
                return;
            }
        }
        // mSelectedContactId is kept; the listener decides what to select instead.
        if (mListener != null) {
            mListener.onInvalidSelection();
        }
    }

    /** Asks the listener to show the contact. */
    protected void viewContact(Uri contactUri) {
        setSelectedContactUri(contactUri);
        if (mListener != null) {
            mListener.onViewContactAction(contactUri);
        }
    }
}
