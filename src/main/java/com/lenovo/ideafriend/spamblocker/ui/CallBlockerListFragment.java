/*
 * Shows the call block history as a newest-first list and lets the user select rows and delete
 * them. A CursorLoader reads the history table through this fragment's loader callbacks and swaps
 * each cursor into CallBlockerCursorAdapter. Long-press selection runs through ModeCallback, which
 * keeps the selected _id values and list positions and mirrors them into the adapter and the
 * action-mode counter. On delete it hands the _id set to DeleteThreadListener behind a
 * confirmation dialog. That listener deletes the rows on a worker thread and then posts to
 * mHandler, which restarts the loader on the main thread so the list reloads.
 */
package com.lenovo.ideafriend.spamblocker.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.common.uicontrol.ActionModeCustomView;
import com.lenovo.ideafriend.spamblocker.provider.SpamBlockerDBHelper;

import java.util.HashSet;

public class CallBlockerListFragment extends ListFragment
    implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    /**
     * Host activity captured in onAttach; the delete worker thread uses it to reach the content
     * resolver.
     */
    private Activity mActivity;
    private CallBlockerCursorAdapter mAdapter;
    /**
     * Set in onActivityCreated, so it is null until the view exists; setUserVisibleHint and
     * select-all check for that before using it.
     */
    private ListView mListView;
    private ModeCallback mModeCallback = null;

    /**
     * Created anew in each onCreateActionMode; it shows the selected count and offers the
     * select-all and cancel popup items.
     */
    private ActionModeCustomView mActionModeCustomView = null;

    public interface OnCallBlockerInteractionListener {
    }

    private static final int CALLBLOCKER_LOADER_ID = 1;
    /**
     * Message code the delete thread sends to mHandler after its loop over the ids ends.
     */
    private static final int DELETE_ALL_FINISHED = 100;

    /**
     * Column order of the history query; the trailing numbers give the index each column has in
     * the cursor.
     */
    public interface CallBlockerQuery {
        @SuppressLint("InlinedApi")
        String[] PROJECTION = {
            "_id",                  //0
            "number",               //1
            "formalized_number",    //2
            "block_date",           //3
            "block_type",           //4
            "sub_id",               //5

            "block_mode",           //6
        };

        /**
         * A null selection loads every history row.
         */
        final static String SELECTION = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mAdapter = new CallBlockerCursorAdapter(getActivity(), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.call_blocker_listview_fragment, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(mAdapter);
        getListView().setOnItemClickListener(this);
        mListView = getListView();
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }});

        // In modal multiple choice a long press starts the action mode handled by mModeCallback,
        // and each check change is reported to it.
        getListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);

        mModeCallback = new ModeCallback();
        getListView().setMultiChoiceModeListener(mModeCallback);

        // Id 1 is the only one onCreateLoader answers with a loader.
        getLoaderManager().initLoader(CALLBLOCKER_LOADER_ID, null, this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reapplying the current choice mode makes AbsListView clear its checked items and finish
        // any running selection action mode, so hiding the page drops the selection.
        if (!isVisibleToUser && mListView != null) {
            int choiceMode = mListView.getChoiceMode();
            mListView.setChoiceMode(choiceMode);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        final Cursor cursor = mAdapter.getCursor();
        cursor.moveToPosition(position);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Uri uri;
        // Newest blocks first.
        final String order = "block_date DESC";

        CursorLoader loader = null;
        switch (id) {
        // Only a default branch exists, so the id test does the dispatch: id 1 gets a CursorLoader
        // on the history table, and any other id is logged and null is returned.
        default:
            if (id == CALLBLOCKER_LOADER_ID) {
                uri = SpamBlockerDBHelper.SpamBlockerDatabase.TableCallBlockHistory.TABLE_URI;
                loader = new CursorLoader(
                        getActivity(),
                        uri,
                        CallBlockerQuery.PROJECTION,
                        CallBlockerQuery.SELECTION,
                        null,
                        order);
            } else {
                Log.e("CallBlockerListFragment", "onCreateLoader - incorrect ID provided (" + id +
                        ")");
            }
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> l, Cursor cursor) {
        final int id = l.getId();
        if (id == CALLBLOCKER_LOADER_ID) {
            if (cursor != null) {
                // Ties the cursor to the history URI, so a change notified on that URI makes the
                // loader query again.
                cursor.setNotificationUri(getActivity().getContentResolver(), 
                        SpamBlockerDBHelper.SpamBlockerDatabase.TableCallBlockHistory.TABLE_URI);
            }
            // swapCursor does not close the previous cursor; the loader owns and closes it.
            mAdapter.swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> l) {
        final int id = l.getId();
        if (id == CALLBLOCKER_LOADER_ID) {
            // Drops the adapter's reference before the loader closes the cursor.
            mAdapter.swapCursor(null);
        }
    }

    /**
     * The set is stored by the listener as given; ModeCallback only nulls its own field when the
     * mode ends, so the listener still holds the ids it received.
     */
    public void confirmDeleteThread(HashSet<Integer> rowId) {
        DeleteThreadListener listener = new DeleteThreadListener(rowId);
        confirmDeleteThreadDialog(listener, false, getActivity());
    }

    /**
     * Created on the thread that builds the fragment, so messages from the delete thread are
     * handled there, where LoaderManager may be called; restarting the loader reloads the list
     * after a delete.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case DELETE_ALL_FINISHED:
                getLoaderManager().restartLoader(CALLBLOCKER_LOADER_ID, null, CallBlockerListFragment.this);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Yes runs the listener, which deletes and dismisses the dialog; No or cancelling just closes
     * it and deletes nothing.
     */
    public static void confirmDeleteThreadDialog(DeleteThreadListener listener,
            boolean deleteAll, Context context) {
        new AlertDialog.Builder(context)
                .setCancelable(true)
                .setPositiveButton(R.string.yes, listener)
                .setNegativeButton(R.string.no, null)
                .setMessage(R.string.confirm_delete_select_call_blocker).show();
    }

    /**
     * Deletes the given history rows once the user confirms in the dialog.
     */
    public class DeleteThreadListener implements DialogInterface.OnClickListener {
        private final HashSet<Integer> mRowId;

        public DeleteThreadListener(HashSet<Integer> rowId) {
            mRowId = rowId;
        }

        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            // Deletes run off the UI thread with one resolver call per id; for example, ids {4, 9}
            // issue two deletes, with where clauses "_id = 4" and "_id = 9".
            new Thread() {
                @Override
                public void run() {
                    for (int threadId : mRowId) {
                        String where = "_id = " + threadId;
                        mActivity.getContentResolver().delete(
                                SpamBlockerDBHelper.SpamBlockerDatabase.TableCallBlockHistory.TABLE_URI,
                                where, null);
                    }
                    // Sent after the loop whatever the deletes returned, so a confirmed delete is
                    // followed by a reload.
                    mHandler.sendEmptyMessage(DELETE_ALL_FINISHED);
                }
            }.start();

            dialog.dismiss();
        }
    }

    /**
     * Keeps two sets while a selection mode runs: row _id values, which are deleted and drawn as
     * checked, and list positions, which give the count. Both exist only between
     * onCreateActionMode and onDestroyActionMode.
     */
    private class ModeCallback implements AbsListView.MultiChoiceModeListener {
        private HashSet<Integer> mSelectedThreadIds;
        private HashSet<Integer> mCheckedPosition;

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = getActivity().getMenuInflater();
            mSelectedThreadIds = new HashSet<Integer>();
            mCheckedPosition = new HashSet<Integer>();
            inflater.inflate(R.menu.batch_delete, menu);

            mActionModeCustomView = new ActionModeCustomView(getActivity());
            mode.setCustomView(mActionModeCustomView);
            mActionModeCustomView.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                    case R.id.action_selectall:
                        updateListCheckBoxeState(true);
                        break;
                    case R.id.action_cancel:
                        updateListCheckBoxeState(false);
                        break;
                    default:
                        break;
                    }

                    // Returning false reports the popup item as unhandled; the selection work has
                    // already been done through the setItemChecked callbacks.
                    return false;
                }
            });

            ((SpamBlockerMainActivity) getActivity()).onMultiSelectModeChange(true);
            // The host must be SpamBlockerMainActivity for the cast that notifies it. The adapter
            // shows row checkboxes only while this state is true.
            mAdapter.setActionModeState(true);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        /**
         * Counts positions, not ids, and gives 0 once the mode has ended and the sets are null.
         */
        private int getSelectedCount() {
            return (mCheckedPosition != null) ? mCheckedPosition.size() : 0;
        }

        /**
         * Adds or removes one row's _id and position, reading the _id from the adapter's cursor at
         * that position. A call matching the current state, such as checking an id already in the
         * set, changes nothing and skips the adapter update.
         */
        public void setItemChecked(int position, boolean checked) {
            final ListView listView = getListView();
            final Cursor cursor = (Cursor) listView.getItemAtPosition(position);
            if (cursor == null || cursor.getCount() == 0) {
                return;
            }
            int threadId = cursor.getInt(cursor
                    .getColumnIndexOrThrow("_id"));
            boolean bHasChecked = mSelectedThreadIds.contains(threadId);
            if (bHasChecked != checked) {
                if (checked) {
                    mSelectedThreadIds.add(threadId);
                    mCheckedPosition.add(position);
                } else {
                    mSelectedThreadIds.remove(threadId);
                    mCheckedPosition.remove(position);
                }
                // Hands the adapter the live set so rows can draw their checkboxes.
                mAdapter.setSelectThreads(mSelectedThreadIds);
            }
        }

        /**
         * ListView.setItemChecked fires onItemCheckedStateChanged for each row whose state
         * changes, so the sets and counter follow; with 5 rows, select all checks positions 0 to
         * 4.
         */
        private void updateListCheckBoxeState(boolean checked) {
            int listCount = mAdapter.getCount();
            for (int i = 0; i < listCount; i++) {
                if (mListView != null) {
                    mListView.setItemChecked(i, checked);
                }
            }
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
            case R.id.batch_delete:
                // Deletion waits for the dialog and is only offered when something is selected;
                // the mode ends right away either way.
                if (mCheckedPosition.size() > 0) {
                    confirmDeleteThread(mSelectedThreadIds);
                }
                mode.finish();
                break;
            default:
                break;
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Only the fields are cleared; a set already passed to a DeleteThreadListener stays
            // intact for its deletes.
            mSelectedThreadIds = null;
            mCheckedPosition = null;
            mAdapter.setActionModeState(false);
            ((SpamBlockerMainActivity) getActivity()).onMultiSelectModeChange(false);
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode,
                int position, long id, boolean checked) {
            getListView();
            setItemChecked(position, checked);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

            int selectCount = getSelectedCount();
            if (mActionModeCustomView != null) {
                // Shows the selected count against the total rows, for example 2 of 7.
                mActionModeCustomView.setMultiSelectedCount(mAdapter.getCount(), selectCount);
            }
        }
    }
}
