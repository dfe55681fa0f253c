/*
 * Keeps the list options (search, query, headers, photos, quick contact, selection, scrollbar) in
 * fields, saves them to the instance state bundle, restores them from it, and pushes them to the
 * adapter created in onCreate. onCreateView inflates the subclass layout, finds android.R.id.list
 * and attaches the adapter. onStart starts the single loader, id 0, whose cursor returns through
 * onLoadFinished to onPartitionLoaded. There the profile row is detected and the cursor handed to
 * the adapter. A new query or reloadData forces the loader to restart. Row clicks are shifted past
 * the list's header views before reaching the subclass, and photo loading pauses while the list
 * flings.
 */
package com.lenovo.ideafriend.contacts.list;

import android.app.Fragment;
import android.app.LoaderManager;
import android.app.LoaderManager.LoaderCallbacks;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.Directory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.lenovo.ideafriend.contacts.ContactPhotoManager;

/**
 * Base of the fragments that show a list of contacts: creates the list's view and adapter,
 * loads the rows with the adapter's loader, passes search queries and options on to the
 * adapter, and pauses photo loading while the list flings.
 */
public abstract class ContactEntryListFragment<T extends ContactEntryListAdapter>
        extends Fragment implements OnItemClickListener, OnScrollListener,
        LoaderCallbacks<Cursor> {
    /**
     * Keys of the saved-state bundle: every field written in onSaveInstanceState is read back
     * under the same key in restoreSavedState.
     */
    private static final String KEY_SECTION_HEADER_DISPLAY_ENABLED = "sectionHeaderDisplayEnabled";
    private static final String KEY_PHOTO_LOADER_ENABLED = "photoLoaderEnabled";
    private static final String KEY_SEARCH_MODE = "searchMode";
    private static final String KEY_VISIBLE_SCROLLBAR_ENABLED = "visibleScrollbarEnabled";
    private static final String KEY_SCROLLBAR_POSITION = "scrollbarPosition";
    private static final String KEY_QUERY_STRING = "queryString";
    private static final String KEY_DIRECTORY_SEARCH_MODE = "directorySearchMode";
    private static final String KEY_SELECTION_VISIBLE = "selectionVisible";
    private static final String KEY_QUICK_CONTACT_ENABLED = "quickContactEnabled";

    /** The loader of the contacts (the default directory). */
    private static final int DIRECTORY_LOADER_ID = 0;

    private boolean mSectionHeaderDisplayEnabled;
    private boolean mPhotoLoaderEnabled;
    /**
     * Defaults to true until it is restored or set.
     */
    private boolean mQuickContactEnabled = true;
    private boolean mSelectionVisible;
    private boolean mSearchMode;
    private boolean mVisibleScrollbarEnabled;
    private int mVerticalScrollbarPosition = View.SCROLLBAR_POSITION_RIGHT;
    private String mQueryString;
    private int mDirectorySearchMode;
    private boolean mDisplayPhoneNumber;

    /** Whether the loaded rows start with the user's own profile. */
    protected boolean mUserProfileExists;

    /**
     * Created once in onCreate, before any view exists; setters still test it for null.
     */
    private T mAdapter;
    private View mView;
    private ListView mListView;
    private ContactPhotoManager mPhotoManager;
    /**
     * Set by reloadData so that the next startLoading restarts the loader instead of reattaching
     * to it; cleared as soon as it is used.
     */
    private boolean mForceLoad;

    protected abstract View inflateView(LayoutInflater inflater, ViewGroup container);

    protected abstract T createListAdapter();

    /** A row of the list (without the list's headers) was clicked. */
    protected abstract void onItemClick(int position, long id);

    public T getAdapter() {
        return mAdapter;
    }

    @Override
    public View getView() {
        return mView;
    }

    public ListView getListView() {
        return mListView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_SECTION_HEADER_DISPLAY_ENABLED, mSectionHeaderDisplayEnabled);
        outState.putBoolean(KEY_PHOTO_LOADER_ENABLED, mPhotoLoaderEnabled);
        outState.putBoolean(KEY_SEARCH_MODE, mSearchMode);
        outState.putBoolean(KEY_VISIBLE_SCROLLBAR_ENABLED, mVisibleScrollbarEnabled);
        outState.putInt(KEY_SCROLLBAR_POSITION, mVerticalScrollbarPosition);
        outState.putString(KEY_QUERY_STRING, mQueryString);
        outState.putInt(KEY_DIRECTORY_SEARCH_MODE, mDirectorySearchMode);
        outState.putBoolean(KEY_SELECTION_VISIBLE, mSelectionVisible);
        outState.putBoolean(KEY_QUICK_CONTACT_ENABLED, mQuickContactEnabled);
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // The adapter is created before state is restored; the restored fields reach it later,
        // when configureAdapter runs.
        mAdapter = createListAdapter();
        restoreSavedState(savedState);
    }

    private void restoreSavedState(Bundle savedState) {
        // On a fresh start the fields keep their declared defaults.
        if (savedState == null) {
            return;
        }
        mSectionHeaderDisplayEnabled = savedState.getBoolean(KEY_SECTION_HEADER_DISPLAY_ENABLED);
        mPhotoLoaderEnabled = savedState.getBoolean(KEY_PHOTO_LOADER_ENABLED);
        mSearchMode = savedState.getBoolean(KEY_SEARCH_MODE);
        mVisibleScrollbarEnabled = savedState.getBoolean(KEY_VISIBLE_SCROLLBAR_ENABLED);
        mVerticalScrollbarPosition = savedState.getInt(KEY_SCROLLBAR_POSITION);
        mQueryString = savedState.getString(KEY_QUERY_STRING);
        mDirectorySearchMode = savedState.getInt(KEY_DIRECTORY_SEARCH_MODE);
        mSelectionVisible = savedState.getBoolean(KEY_SELECTION_VISIBLE);
        mQuickContactEnabled = savedState.getBoolean(KEY_QUICK_CONTACT_ENABLED);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // The view is built first, then the adapter gets its options, then it is attached, so the
        // first bind already sees the options.
        onCreateView(inflater, container);
        configureAdapter();
        mListView.setAdapter(mAdapter);
        return mView;
    }

    protected void onCreateView(LayoutInflater inflater, ViewGroup container) {
        mView = inflateView(inflater, container);
        // Subclass layouts must contain a ListView with id android.R.id.list; without one an
        // exception is thrown.
        mListView = (ListView) mView.findViewById(android.R.id.list);
        if (mListView == null) {
            throw new RuntimeException(
                    "Your content must have a ListView whose id attribute is 'android.R.id.list'");
        }
        final View emptyView = mView.findViewById(android.R.id.empty);
        if (emptyView != null) {
            mListView.setEmptyView(emptyView);
        }
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        // Fast scroll is on only outside search mode; setSearchMode keeps this in step afterwards.
        mListView.setFastScrollEnabled(!isSearchMode());
        mListView.setDividerHeight(0);
        // The ListView does not save its own state into the instance bundle.
        mListView.setSaveEnabled(false);
        configureVerticalScrollbar();
        configurePhotoLoader();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs at every start, so options changed while the fragment was stopped are pushed to the
        // adapter before rows load.
        startLoading();
    }

    /** Starts (or restarts) loading the list's rows. */
    protected void startLoading() {
        if (mAdapter == null) {
            return;
        }
        configureAdapter();
        mAdapter.setLoading(true);
        final LoaderManager loaderManager = getLoaderManager();
        // A forced reload, or the first load, restarts the loader and runs a fresh query.
        // Otherwise initLoader reconnects to the existing loader, which can deliver its last
        // cursor again.
        if (mForceLoad || loaderManager.getLoader(DIRECTORY_LOADER_ID) == null) {
            mForceLoad = false;
            loaderManager.restartLoader(DIRECTORY_LOADER_ID, null, this);
        } else {
            loaderManager.initLoader(DIRECTORY_LOADER_ID, null, this);
        }
    }

    /** Loads the rows again (e.g. after the filter or the data changed). */
    public void reloadData() {
        // If the fragment is not added, only the flag is set, and the next onStart then restarts
        // the loader.
        mForceLoad = true;
        if (isAdded()) {
            startLoading();
        }
    }

    /** The loader of the list's rows; a plain cursor loader unless a subclass gives another. */
    public CursorLoader createCursorLoader() {
        // Every query argument is null here; onCreateLoader passes the loader to the adapter's
        // configureLoader to be set up.
        return new CursorLoader(getActivity(), null, null, null, null, null);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        final CursorLoader loader = createCursorLoader();
        // Only the default directory is loaded, and always as partition 0.
        mAdapter.configureLoader(loader, Directory.DEFAULT);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        onPartitionLoaded(0, data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    protected void onPartitionLoaded(int partitionIndex, Cursor data) {
        // Reset on every load so a profile from an earlier result does not linger.
        mUserProfileExists = false;
        // Only the first row is checked. An empty cursor or a missing IS_USER_PROFILE column
        // leaves the flag false; otherwise it is true when that column holds 1.
        if (data != null && data.moveToFirst()) {
            final int column = data.getColumnIndex(
                    android.provider.ContactsContract.Contacts.IS_USER_PROFILE);
            mUserProfileExists = column != -1 && data.getInt(column) == 1;
        }
        // The profile flag reaches the adapter before the cursor, so the refresh that changeCursor
        // triggers already sees it.
        mAdapter.setProfileExists(mUserProfileExists);
        mAdapter.changeCursor(partitionIndex, data);
        // Both subclass hooks run after the adapter holds the new cursor.
        setProfileHeader();
        showCount(partitionIndex, data);
    }

    /** Shows how many contacts the partition has; nothing by default. */
    protected void showCount(int partitionIndex, Cursor data) {
    }

    /** Sets up the header of the user's profile; nothing by default. */
    protected void setProfileHeader() {
    }

    protected void configureAdapter() {
        if (mAdapter == null) {
            return;
        }
        mAdapter.setQuickContactEnabled(mQuickContactEnabled);
        mAdapter.setQueryString(mQueryString);
        mAdapter.setSearchMode(mSearchMode);
        mAdapter.setDirectorySearchMode(mDirectorySearchMode);
        mAdapter.setSectionHeaderDisplayEnabled(mSectionHeaderDisplayEnabled);
        mAdapter.setSelectionVisible(mSelectionVisible);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header views take the first list positions. Example: with one header, a tap at position
        // 3 reaches the subclass as row 2, and a tap on the header gives -1 and is ignored.
        final int adjPosition = position - mListView.getHeaderViewsCount();
        if (adjPosition >= 0) {
            onItemClick(adjPosition, id);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mPhotoManager == null) {
            return;
        }
        // Photo loads pause during a fling and resume once scrolling is idle or under the finger.
        if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
            mPhotoManager.pause();
        } else {
            mPhotoManager.resume();
        }
    }

    public boolean isSearchMode() {
        return mSearchMode;
    }

    protected void setSearchMode(boolean flag) {
        if (mSearchMode != flag) {
            mSearchMode = flag;
            if (mListView != null) {
                mListView.setFastScrollEnabled(!flag);
            }
            if (mAdapter != null) {
                mAdapter.setSearchMode(flag);
            }
        }
    }

    public String getQueryString() {
        return mQueryString;
    }

    /** Searches for the text (search mode while it is not empty) and reloads the list. */
    public void setQueryString(String queryString, boolean delaySelection) {
        // An empty query is stored as null, so switching between "" and null counts as no change
        // and triggers no reload.
        if (TextUtils.isEmpty(queryString)) {
            queryString = null;
        }
        if (!TextUtils.equals(mQueryString, queryString)) {
            mQueryString = queryString;
            // Search mode follows the query: on while it has text, off when it is cleared.
            setSearchMode(!TextUtils.isEmpty(mQueryString));
            // Without an adapter the query is only stored; configureAdapter passes it on later.
            if (mAdapter != null) {
                mAdapter.setQueryString(queryString);
                reloadData();
            }
        }
    }

    public void setDirectorySearchMode(int mode) {
        mDirectorySearchMode = mode;
    }

    public boolean isSectionHeaderDisplayEnabled() {
        return mSectionHeaderDisplayEnabled;
    }

    public void setSectionHeaderDisplayEnabled(boolean flag) {
        mSectionHeaderDisplayEnabled = flag;
        if (mAdapter != null) {
            mAdapter.setSectionHeaderDisplayEnabled(flag);
        }
    }

    public void setPhotoLoaderEnabled(boolean flag) {
        mPhotoLoaderEnabled = flag;
        configurePhotoLoader();
    }

    private void configurePhotoLoader() {
        // Needs an attached activity. Called earlier, it only records the flag, and onCreateView
        // applies it by calling this again.
        if (mPhotoLoaderEnabled && getActivity() != null) {
            // The photo manager is fetched once and kept for later calls.
            if (mPhotoManager == null) {
                mPhotoManager = ContactPhotoManager.getInstance(getActivity());
            }
            if (mAdapter != null) {
                mAdapter.setPhotoLoader(mPhotoManager);
            }
        }
    }

    public void setQuickContactEnabled(boolean flag) {
        mQuickContactEnabled = flag;
        if (mAdapter != null) {
            mAdapter.setQuickContactEnabled(flag);
        }
    }

    public void setSelectionVisible(boolean flag) {
        mSelectionVisible = flag;
        if (mAdapter != null) {
            mAdapter.setSelectionVisible(flag);
        }
    }

    /** Whether a phone number is shown under each name. */
    public void setDisplayPhoneNumber(boolean flag) {
        mDisplayPhoneNumber = flag;
    }

    public void setVisibleScrollbarEnabled(boolean flag) {
        if (mVisibleScrollbarEnabled != flag) {
            mVisibleScrollbarEnabled = flag;
            configureVerticalScrollbar();
        }
    }

    public void setVerticalScrollbarPosition(int position) {
        if (mVerticalScrollbarPosition != position) {
            mVerticalScrollbarPosition = position;
            configureVerticalScrollbar();
        }
    }

    private void configureVerticalScrollbar() {
        if (mListView != null) {
            // Applied only once the list exists; onCreateView applies the stored values when it
            // builds the list.
            mListView.setVerticalScrollbarPosition(mVerticalScrollbarPosition);
            mListView.setVerticalScrollBarEnabled(mVisibleScrollbarEnabled);
        }
    }

    /** Whether the options menu has to be built again; this list adds no items. */
    public boolean isOptionsMenuChanged() {
        return false;
    }
}
