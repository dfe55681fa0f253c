/*
 * Shows the starred contacts, sorted by primary sort key, loaded by a CursorLoader and bound by a
 * SimpleCursorAdapter. Outside multi-select mode a tap opens the contact by its id, and a long
 * press enters the mode, checks the pressed row and reports it. Inside the mode the ListView
 * toggles checks on tap. Each change of mode, each tap and each reload is passed to
 * mMultiSelectListener with the checked count and the row total. Back or exitMultiSelMode leaves
 * the mode and clears every check.
 */
package com.lenovo.ideafriend.contacts.list;

import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.lenovo.ideafriend.IdeafriendMainBaseFragment;
import com.lenovo.ideafriend.R;

/**
 * The starred contacts. A tap opens the contact; a long press starts multi-select mode, in which
 * taps check and uncheck rows and the listener follows the mode and the counts.
 */
public class FavoriteContactsFragment extends IdeafriendMainBaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    private static final int LOADER_FAVORITES = 1;

    /**
     * Contacts._ID must stay in the projection: CursorAdapter requires an _id column, and the row
     * id passed to onItemClick comes from it.
     */
    private static final String[] PROJECTION = new String[] {
        Contacts._ID,
        Contacts.DISPLAY_NAME,
    };

    private MultiSelectListener mMultiSelectListener;
    private SimpleCursorAdapter mAdapter;
    private ListView mListView;
    /**
     * Tracks the list's choice mode: true only while it is CHOICE_MODE_MULTIPLE. Change it only
     * through setMultiSelMode so the two stay in step.
     */
    private boolean mMultiSelMode = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.favorite_contacts_fragment, container, false);
        mListView = (ListView) view.findViewById(android.R.id.list);
        mListView.setEmptyView(view.findViewById(android.R.id.empty));
        // The adapter starts with no cursor; rows appear once the loader delivers one in
        // onLoadFinished.
        mAdapter = new SimpleCursorAdapter(getActivity(),
                android.R.layout.simple_list_item_multiple_choice, null,
                new String[] { Contacts.DISPLAY_NAME }, new int[] { android.R.id.text1 }, 0);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses a loader already kept under this id, for example after a configuration
        // change, instead of creating a new one.
        getLoaderManager().initLoader(LOADER_FAVORITES, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), Contacts.CONTENT_URI, PROJECTION,
                Contacts.STARRED + "=1", null, Contacts.SORT_KEY_PRIMARY);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor does not close the old cursor; the loader owns its cursors and closes them
        // itself.
        mAdapter.swapCursor(data);
        notifyCountChange();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the cursor here keeps the adapter from reading it after the loader closes it.
        mAdapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In multi-choice mode the ListView has already flipped the row's check before calling
        // this, so only the new count needs reporting.
        if (mMultiSelMode) {
            notifyCountChange();
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    ContentUris.withAppendedId(Contacts.CONTENT_URI, id));
            startActivity(intent);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (mMultiSelMode) {
            // A long press while already in the mode is left unhandled and changes nothing.
            return false;
        }
        setMultiSelMode(true);
        mListView.setItemChecked(position, true);
        notifyCountChange();
        return true;
    }

    public boolean getMultiSelMode() {
        return mMultiSelMode;
    }

    public void exitMultiSelMode() {
        setMultiSelMode(false);
    }

    private void setMultiSelMode(boolean multiSelMode) {
        mMultiSelMode = multiSelMode;
        // Checks are cleared on both entry and exit, so the mode always starts with none checked.
        // notifyDataSetChanged then redraws the rows so their check boxes follow.
        mListView.clearChoices();
        mListView.setChoiceMode(multiSelMode ? ListView.CHOICE_MODE_MULTIPLE
                : ListView.CHOICE_MODE_NONE);
        mAdapter.notifyDataSetChanged();
        if (mMultiSelectListener != null) {
            mMultiSelectListener.onMultiSelectModeChange(multiSelMode);
        }
    }

    private void notifyCountChange() {
        // Nothing is reported outside the mode, so taps and reloads in normal mode send no counts.
        if (mMultiSelMode && mMultiSelectListener != null) {
            mMultiSelectListener.onMultiSelectedCountChange(mListView.getCheckedItemCount(),
                    mAdapter.getCount());
        }
    }

    @Override
    public void setMultiSelectListener(MultiSelectListener l) {
        mMultiSelectListener = l;
    }

    @Override
    public void onBackPressed() {
        if (mMultiSelMode) {
            exitMultiSelMode();
        }
    }

    @Override
    public void onTabSelectedStatusChanged(int status) {
    }

    @Override
    public void onFragmentContextItemSelected(MenuItem item) {
    }

    @Override
    public void setSearchModeChangeListener(SearchModeListener l) {
    }
}
