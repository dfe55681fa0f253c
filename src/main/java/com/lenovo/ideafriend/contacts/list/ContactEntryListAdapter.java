/*
 * Serves list rows from a single cursor, the one for partition 0. getView moves that cursor to the
 * row and hands it to the subclass's newView and bindView. changeCursor swaps in a new cursor,
 * closes the one it replaces, clears the loading flag and rebuilds the section indexer from the
 * cursor's extras. The other fields are options that the owning fragment sets (query, search mode,
 * photos, quick contact, profile, count text, filter) and that subclasses read when binding or
 * configuring the loader. Among the option setters, only setContactsCount refreshes the list.
 */
package com.lenovo.ideafriend.contacts.list;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.lenovo.ideafriend.contacts.ContactPhotoManager;

/**
 * Base of the adapters of contact lists: holds the loaded cursor (partition 0, the only one
 * this list has), the search query and filter the loader is configured with, and the section
 * index that comes with the cursor.
 */
public abstract class ContactEntryListAdapter extends BaseAdapter implements SectionIndexer {
    protected final Context mContext;
    /**
     * Once passed to changeCursor, the cursor is owned here: it is closed when a different cursor
     * replaces it.
     */
    private Cursor mCursor;
    /**
     * Starts true and becomes false at the first changeCursor for partition 0; the fragment sets
     * it back to true before each load.
     */
    private boolean mLoading = true;
    private String mQueryString;
    private boolean mSearchMode;
    private int mDirectorySearchMode;
    private boolean mSectionHeaderDisplayEnabled;
    private boolean mDisplayPhotos;
    private boolean mQuickContactEnabled;
    private boolean mSelectionVisible;
    private boolean mProfileExists;
    /**
     * Empty until the fragment sets it; bindSectionHeaderAndDivider in the subclass shows it on
     * the first row.
     */
    private String mContactsCount = "";
    private ContactPhotoManager mPhotoLoader;
    private ContactListFilter mFilter;
    /**
     * Null when the current cursor has no index extras; the section methods below then fall back
     * to fixed answers.
     */
    private SectionIndexer mIndexer;

    public ContactEntryListAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /** Sets up the loader to load the list's rows (the directory is that of the partition). */
    public abstract void configureLoader(CursorLoader loader, long directoryId);

    protected abstract View newView(Context context, int position, Cursor cursor,
            ViewGroup parent);

    protected abstract void bindView(View itemView, int position, Cursor cursor);

    /** Takes a newly loaded cursor for the partition, closing the one it replaces. */
    public void changeCursor(int partition, Cursor cursor) {
        // Cursors for any other partition are ignored, so they are neither kept nor closed here.
        if (partition != 0) {
            return;
        }
        final Cursor old = mCursor;
        mCursor = cursor;
        mLoading = false;
        updateIndexer(cursor);
        // The identity check keeps a cursor that is passed in twice open. The old cursor is closed
        // only after the new one is in place.
        if (old != null && old != cursor) {
            old.close();
        }
        // A null cursor invalidates the list, which then has no rows, while a real cursor only
        // reports changed data.
        if (cursor == null) {
            notifyDataSetInvalidated();
        } else {
            notifyDataSetChanged();
        }
    }

    private void updateIndexer(Cursor cursor) {
        // Section titles and counts travel as extras of the cursor under ProfileAndContactsLoader
        // keys; only the titles key is tested before both arrays are read.
        final Bundle bundle = cursor == null ? null : cursor.getExtras();
        if (bundle != null && bundle.containsKey(ProfileAndContactsLoader.EXTRA_INDEX_TITLES)) {
            mIndexer = new ContactsSectionIndexer(
                    bundle.getStringArray(ProfileAndContactsLoader.EXTRA_INDEX_TITLES),
                    bundle.getIntArray(ProfileAndContactsLoader.EXTRA_INDEX_COUNTS));
        } else {
            mIndexer = null;
        }
    }

    public Cursor getCursor(int partition) {
        return partition == 0 ? mCursor : null;
    }

    public boolean areAllPartitionsEmpty() {
        return mCursor == null || mCursor.getCount() == 0;
    }

    public boolean isLoading() {
        return mLoading;
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
    }

    public String getQueryString() {
        return mQueryString;
    }

    public void setQueryString(String queryString) {
        mQueryString = queryString;
    }

    public boolean isSearchMode() {
        return mSearchMode;
    }

    public void setSearchMode(boolean flag) {
        mSearchMode = flag;
    }

    public void setDirectorySearchMode(int mode) {
        mDirectorySearchMode = mode;
    }

    public boolean isSectionHeaderDisplayEnabled() {
        return mSectionHeaderDisplayEnabled;
    }

    public void setSectionHeaderDisplayEnabled(boolean flag) {
        mSectionHeaderDisplayEnabled = flag;
    }

    public boolean getDisplayPhotos() {
        return mDisplayPhotos;
    }

    public void setDisplayPhotos(boolean displayPhotos) {
        mDisplayPhotos = displayPhotos;
    }

    public boolean isQuickContactEnabled() {
        return mQuickContactEnabled;
    }

    public void setQuickContactEnabled(boolean quickContactEnabled) {
        mQuickContactEnabled = quickContactEnabled;
    }

    public boolean isSelectionVisible() {
        return mSelectionVisible;
    }

    public void setSelectionVisible(boolean flag) {
        mSelectionVisible = flag;
    }

    public boolean hasProfile() {
        return mProfileExists;
    }

    public void setProfileExists(boolean exists) {
        mProfileExists = exists;
    }

    /** The text of the contacts count shown above the list. */
    public void setContactsCount(String count) {
        mContactsCount = count;
        notifyDataSetChanged();
    }

    public String getContactsCount() {
        return mContactsCount;
    }

    public ContactPhotoManager getPhotoLoader() {
        return mPhotoLoader;
    }

    public void setPhotoLoader(ContactPhotoManager photoLoader) {
        mPhotoLoader = photoLoader;
    }

    public ContactListFilter getFilter() {
        return mFilter;
    }

    public void setFilter(ContactListFilter filter) {
        mFilter = filter;
    }

    @Override
    public int getCount() {
        // A closed cursor counts as empty, so the list shows no rows instead of reading from it.
        return mCursor == null || mCursor.isClosed() ? 0 : mCursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        // Returns the shared cursor itself, positioned at the row; the next move by any caller
        // changes what it points to.
        if (mCursor != null && mCursor.moveToPosition(position)) {
            return mCursor;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (mCursor != null && mCursor.moveToPosition(position)) {
            // Column 0 is taken as the row id, which is Contacts._ID in ContactListAdapter's
            // projection; hasStableIds below relies on this.
            return mCursor.getLong(0);
        }
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Assumes mCursor is set. The ListView asks only for positions below getCount, which is 0
        // when there is no cursor.
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("Couldn't move cursor to position " + position);
        }
        // A recycled row is reused as-is, so bindView has to reset every part of it.
        final View view = convertView != null ? convertView
                : newView(mContext, position, mCursor, parent);
        bindView(view, position, mCursor);
        return view;
    }

    /** The title of the section the row begins, null if the row does not begin one. */
    protected String getSectionHeader(int position) {
        if (mIndexer == null) {
            return null;
        }
        final int section = mIndexer.getSectionForPosition(position);
        // Only the first row of a section gets a header. Example: sections A at row 0 and B at row
        // 3. Row 3 falls in section 1, and getPositionForSection(1) is 3, so the header is "B".
        // Row 4 is also in section 1, but 3 is not 4, so the result is null.
        if (section == -1 || mIndexer.getPositionForSection(section) != position) {
            return null;
        }
        return String.valueOf(mIndexer.getSections()[section]);
    }

    @Override
    public Object[] getSections() {
        // Without an indexer the answer is one blank section rather than an empty array, and the
        // position lookups give -1.
        return mIndexer == null ? new String[] { " " } : mIndexer.getSections();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return mIndexer == null ? -1 : mIndexer.getPositionForSection(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        return mIndexer == null ? -1 : mIndexer.getSectionForPosition(position);
    }
}
