/*
 * Shows the device's contacts, sorted by sort key, in a multiple-choice list. The list is narrowed
 * by the search box text and by a selection that subclasses may supply, and an alphabet bar jumps
 * to a first letter. The loader starts once the activity exists and restarts on each search edit.
 * Each finished load swaps the cursor into the adapter and then re-ticks rows from the host
 * activity's selection list. Row clicks, select-all and clear all go through select(), which asks
 * the host to add or drop the contact; a click's tick is undone if the host refuses.
 */
package com.lenovo.ideafriend.contacts.list;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.widget.BladeView;

import java.util.ArrayList;

/**
 * A list of contacts to tick, with a search box and the alphabet bar, for the multi-choice
 * screens (ContactListMultiChoiceActivityForGroup). The ticks are the screen's selection: each
 * tick and untick goes to the screen, which may refuse one past its limit; a tab shows the
 * screen's selection when it becomes current.
 */
public class MultiContactsPickerBaseFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * One id for the single loader: initLoader and the search box's restartLoader share it, so a
     * restart replaces the running query rather than adding a second one.
     */
    private static final int LOADER_CONTACTS = 1;

    /** 0 id, 1 name, 2 the SIM of a SIM contact, 3 its index on the card. */
    protected static final String[] PROJECTION = new String[] {
        Contacts._ID, Contacts.DISPLAY_NAME_PRIMARY, "indicate_phone_or_sim_contact",
        "index_in_sim",
    };

    private ListView mListView;
    private EditText mSearchView;
    private BladeView mBladeView;
    private PickerAdapter mAdapter;
    /**
     * Kept so that a visibility set before onCreateView still applies when the search box is
     * inflated.
     */
    private boolean mIsShowSearchView;
    private boolean mBladeViewEnableShowDrawerWindow = true;

    /** The rows' adapter; its sections are the names' first letters, for the alphabet bar. */
    private static class PickerAdapter extends SimpleCursorAdapter implements SectionIndexer {
        private AlphabetIndexer mIndexer;

        PickerAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_multiple_choice, null,
                    new String[] { Contacts.DISPLAY_NAME_PRIMARY },
                    new int[] { android.R.id.text1 }, 0);
        }

        @Override
        public Cursor swapCursor(Cursor cursor) {
            // An AlphabetIndexer is tied to one cursor, so a new one is built per cursor over
            // column 1, the display name. With a null cursor, the section methods below give no
            // sections and position 0.
            mIndexer = cursor == null ? null
                    : new AlphabetIndexer(cursor, 1, " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
            return super.swapCursor(cursor);
        }

        @Override
        public Object[] getSections() {
            return mIndexer == null ? new Object[0] : mIndexer.getSections();
        }

        @Override
        public int getPositionForSection(int section) {
            return mIndexer == null ? 0 : mIndexer.getPositionForSection(section);
        }

        @Override
        public int getSectionForPosition(int position) {
            return mIndexer == null ? 0 : mIndexer.getSectionForPosition(position);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        final View view = inflater.inflate(R.layout.multi_contacts_picker_fragment, container,
                false);
        mListView = (ListView) view.findViewById(R.id.multi_contacts_picker_list);
        mSearchView = (EditText) view.findViewById(R.id.multi_contacts_picker_search);
        mBladeView = (BladeView) view.findViewById(R.id.multi_contacts_picker_blade);
        mListView.setEmptyView(view.findViewById(R.id.multi_contacts_picker_empty));
        // In multiple-choice mode the ListView keeps the ticks itself; isItemChecked reads them
        // back in the click and select-all paths.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mAdapter = new PickerAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mBladeView.setList(mListView);
        mBladeView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, android.view.MotionEvent event) {
                // Without the letter popup the bar only scrolls the list.
                if (!mBladeViewEnableShowDrawerWindow) {
                    // Returning false leaves the touch to the bar's own handling; the dismiss is
                    // posted so that it runs after that handling for this event.
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            mBladeView.dismissPopupWindow();
                        }
                    });
                }
                return false;
            }
        });
        // Applies whatever setIsShowSearchView stored before the view existed.
        mSearchView.setVisibility(mIsShowSearchView ? View.VISIBLE : View.GONE);
        mSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // onCreateLoader reads the box's current text, so each edit gives a new query
                // filtered by it.
                getLoaderManager().restartLoader(LOADER_CONTACTS, null,
                        MultiContactsPickerBaseFragment.this);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The ListView has already toggled the tick when the click arrives, so checked is
                // the new state; if the host refuses it, the tick is flipped back to match the
                // host's list.
                final boolean checked = mListView.isItemChecked(position);
                if (!select(position, checked)) {
                    mListView.setItemChecked(position, !checked);
                }
            }
        });
        mListView.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Once the list stops scrolling, the bar's letter popup is taken down.
                    mBladeView.stopShowStringPopupView();
                }
            }

            @Override
            public void onScroll(android.widget.AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // With no rows there is no section to mark, and the indexer may not exist.
                if (totalItemCount > 0) {
                    mBladeView.setCurrentSection(mAdapter.getSectionForPosition(firstVisibleItem));
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here, after onCreateView, so mSearchView is set when onCreateLoader reads it.
        getLoaderManager().initLoader(LOADER_CONTACTS, null, this);
    }

    public ListView getListView() {
        return mListView;
    }

    /**
     * Works both before and after the view exists; without a view, only the flag is stored.
     */
    public void setIsShowSearchView(boolean show) {
        mIsShowSearchView = show;
        if (mSearchView != null) {
            mSearchView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** Whether the alphabet bar shows the touched letter large in a popup. */
    public void setBladeViewEnableShowDrawerWindow(boolean enable) {
        mBladeViewEnableShowDrawerWindow = enable;
    }

    /** The alphabet bar's popup goes. */
    public void stopBladeView() {
        if (mBladeView != null) {
            mBladeView.dismissPopupWindow();
        }
    }

    /** Ticks the rows the screen has selected (the selection is shared by the tabs). */
    public void setDefaultSelect() {
        // Nothing to tick until a cursor has loaded; onLoadFinished calls this again after every
        // load.
        if (mListView == null || mAdapter.getCursor() == null) {
            return;
        }
        // With no host the list is empty, so every row ends up unticked.
        final ArrayList<Long> selected = getPickerHost() == null ? new ArrayList<Long>()
                : getPickerHost().getContactDataList();
        // Every row is set ticked or unticked by comparing its _id with the host's list, so rows
        // the host has dropped lose their tick too.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            mListView.setItemChecked(i, selected.contains(mAdapter.getItemId(i)));
        }
        if (getPickerHost() != null) {
            getPickerHost().updateButtonPanel(mAdapter.getCount());
        }
    }

    /** Ticks every row (as far as the screen's limit lets). */
    public void onSelectAll() {
        // Stops at the first refusal, and the host is asked before each tick. With a limit of 3
        // and five unticked rows, rows 0 to 2 are ticked, the host refuses row 3, and the loop
        // ends.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (!mListView.isItemChecked(i)) {
                if (!select(i, true)) {
                    break;
                }
                mListView.setItemChecked(i, true);
            }
        }
    }

    /** Unticks every row. */
    public void onClearSelect() {
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (mListView.isItemChecked(i)) {
                // The host's answer is not checked here; the row is unticked either way.
                select(i, false);
                mListView.setItemChecked(i, false);
            }
        }
    }

    private ContactListMultiChoiceActivityForGroup getPickerHost() {
        // Null when the activity is another type or the fragment is detached; instanceof is false
        // for null.
        return getActivity() instanceof ContactListMultiChoiceActivityForGroup
                ? (ContactListMultiChoiceActivityForGroup) getActivity() : null;
    }

    /** Tells the screen of the tick or untick of the row; false when it refuses. */
    private boolean select(int position, boolean checked) {
        // getItem moves the adapter's cursor to the row and returns it, so its columns are read at
        // once. With no row or no host the tick is accepted.
        final Cursor c = (Cursor) mAdapter.getItem(position);
        if (c == null || getPickerHost() == null) {
            return true;
        }
        // Column 3 is the SIM index and column 0 the contact id, as laid out in PROJECTION.
        return getPickerHost().addOrDeleteContactList(c.getInt(3), c.getLong(0), checked);
    }

    /** The contacts' selection (and its arguments); subclasses narrow the list. */
    protected String createSelection() {
        return null;
    }

    protected String[] createSelectionArgs() {
        return null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Read on the main thread when the loader is made; the background load uses this captured
        // text. Text of only spaces trims to empty and adds no filter.
        final String query = mSearchView == null ? "" : mSearchView.getText().toString().trim();
        return new CursorLoader(getActivity(), Contacts.CONTENT_URI, PROJECTION, null, null,
                Contacts.SORT_KEY_PRIMARY) {
            @Override
            public Cursor loadInBackground() {
                // Built in the background each load, so subclass selections are asked for there.
                String selection = createSelection();
                final ArrayList<String> args = new ArrayList<String>();
                if (createSelectionArgs() != null) {
                    java.util.Collections.addAll(args, createSelectionArgs());
                }
                if (!TextUtils.isEmpty(query)) {
                    // Example: with a subclass selection "starred=1" and the query "an", this
                    // becomes "(starred=1) AND display_name LIKE ?", and "%an%" is appended after
                    // the subclass's own arguments.
                    selection = (selection == null ? "" : "(" + selection + ") AND ")
                            + Contacts.DISPLAY_NAME_PRIMARY + " LIKE ?";
                    args.add("%" + query + "%");
                }
                setSelection(selection);
                // Null rather than an empty array when there is nothing to bind.
                setSelectionArgs(args.isEmpty() ? null : args.toArray(new String[args.size()]));
                return super.loadInBackground();
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The new rows must be in place before setDefaultSelect matches row ids against the host's
        // selection.
        mAdapter.swapCursor(data);
        setDefaultSelect();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter lets go of the loader's cursor when the loader drops it.
        mAdapter.swapCursor(null);
    }
}
