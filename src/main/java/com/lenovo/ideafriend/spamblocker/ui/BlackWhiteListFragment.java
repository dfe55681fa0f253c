/*
 * Lists either black-list or white-list entries from the spam blocker provider, with the mode
 * fixed when the fragment is created. A LoaderManager query, loader id 0 for black or 1 for white,
 * feeds BlackWhiteListAdapter and switches between the list and an empty view. A long press starts
 * a multi-choice action mode: ModeCallback collects row ids, which are shared with the adapter for
 * checkboxes. Deleting asks for confirmation and then removes those ids in DeleteItemTask and
 * reloads. A tap opens EditBlackWhiteActivity, and the add button asks the host to show a picker,
 * so the fragment must be hosted by BlackWhiteManageActivity.
 */
package com.lenovo.ideafriend.spamblocker.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.common.uicontrol.ActionModeCustomView;
import com.lenovo.ideafriend.spamblocker.provider.SpamBlockerDBHelper;

import java.util.HashSet;

import lenovo.support.design.widget.FloatingActionButton;

public class BlackWhiteListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Context mContext;
    private int mCurrentMode;
    private TextView tv = null;
    private ModeCallback mModeCallback = null;
    private ActionModeCustomView mActionModeCustomView = null;
    /**
     * Set to true on every pause, so every resume reloads by default; outside code can clear it
     * before a resume to skip one reload.
     */
    public boolean mIsNeedRefreash = true;

    private BlackWhiteListAdapter mAdapter;
    private ListView mListView;
    private TextView mSearchEmptyView;
    private FloatingActionButton mFab;
    private View mRootView;


    /*Projections for the black list and white list queries*/
    public interface BlackWhiteQuery{
        /**
         * Only the black-list projection includes block_type, because only black-list rows record
         * what they block.
         */
        public static final String[] BLACK_FILTER_PROJECTION = new String[] {
                "_id",
                "name",
                "number",
                "formalized_number",
                "add_date",
                "block_type",
        };

        public static final String[] WHITE_FILTER_PROJECTION = new String[] {
                "_id",
                "name",
                "number",
                "formalized_number",
                "add_date",
        };
    }

    /**
     * Used when the framework recreates the fragment; the mode then comes back from the arguments
     * in onCreateView.
     */
    public BlackWhiteListFragment() {
    }

    /**
     * The mode is also kept in the arguments, so a fragment recreated through the no-argument
     * constructor gets it back.
     */
    public BlackWhiteListFragment(int mode) {
        mCurrentMode = mode;
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // The arguments take precedence over the field, so the mode survives recreation through
        // the empty constructor.
        if (getArguments() != null) {
            mCurrentMode = getArguments().getInt("mode");
        }
        mRootView = inflater.inflate(R.layout.black_white_list, container, false);
        mListView = (ListView)mRootView.findViewById(android.R.id.list);
        mSearchEmptyView = (TextView)mRootView.findViewById(R.id.search_empty_view);
        mSearchEmptyView.setText(R.string.no_blackorwhite_list);
        mFab = (FloatingActionButton)mRootView.findViewById(R.id.fab_add_black_white);
        mFab.setOnClickListener(this);
        return mRootView;
    }

    /**
     * Runs after onCreateView, so mListView and mSearchEmptyView already exist. The adapter starts
     * with no cursor until the loader delivers one.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mModeCallback = new ModeCallback();
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        mListView.setMultiChoiceModeListener(mModeCallback);
        mListView.setOnItemClickListener(this);

        mAdapter = new BlackWhiteListAdapter(mContext, null, mCurrentMode);
        mListView.setAdapter(mAdapter);
        mListView.setEmptyView(mSearchEmptyView);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mIsNeedRefreash) {
            searchBlackOrWhite();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsNeedRefreash = true;
    }

    /**
     * restartLoader drops the earlier query, so edits and deletes made elsewhere show up. The id
     * chosen here selects the table and projection in onCreateLoader. Failures are only logged.
     */
    public void searchBlackOrWhite() {
        // loader id: 0 = black list, 1 = white list
        int filter = 0;
        if(mCurrentMode == BlackWhiteManageActivity.WHITE_LIST_MODE) {
            filter = 1;
        }

        try {
            getLoaderManager().restartLoader(filter, null, mFilterLoaderListener);
        } catch (Exception e) {
            System.err.println(e);
            Log.e("BlackWhiteListFragment", "searchContact exception");
        }
    }

    /**
     * Setting the choice mode to its current value still makes AbsListView end a running selection
     * action mode and clear the checks, so swiping away from this page leaves multi-select.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if((!isVisibleToUser)&&(null != mListView)) {
            int choiceMode = mListView.getChoiceMode();
            mListView.setChoiceMode(choiceMode);
        }
    }

    /**
     * Deletes the selected rows off the main thread and then reloads the list.
     */
    private class DeleteItemTask extends AsyncTask<Void, Void, Integer> {
        private HashSet<Integer> selectedIds = null;
        private Context mContext;

        public DeleteItemTask(Context context, HashSet<Integer> key) {
            mContext = context;
            selectedIds = key;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Integer doInBackground(Void... params) {
            int result = 0;
            // Builds the id filter; for example ids {3, 7} give "_id IN (3,7," and the trailing
            // comma is then cut to "_id IN (3,7)". The caller only starts the task with at least
            // one id.
            String where = "_id IN (";
            for(int id : selectedIds) {
                where = where + String.valueOf(id) + ",";
            }
            where = where.substring(0, where.length() - 1) + ")";
            // The table follows the current mode, matching the table the loader reads from.
            if (mCurrentMode == BlackWhiteManageActivity.BLACK_LIST_MODE) {
                result = mContext.getContentResolver().delete(SpamBlockerDBHelper.SpamBlockerDatabase.TableBlacklist.TABLE_URI, where, null);
            } else {
                result = mContext.getContentResolver().delete(SpamBlockerDBHelper.SpamBlockerDatabase.TableWhitelist.TABLE_URI, where, null);
            }
            return result;
        }

        /**
         * The list is reloaded whatever number of rows was deleted.
         */
        protected void onPostExecute(Integer result) {
            searchBlackOrWhite();
        }
    }

    private final LoaderManager.LoaderCallbacks<Cursor> mFilterLoaderListener =
            new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public CursorLoader onCreateLoader(int id, Bundle args) {
                // Loader id 0 reads the black list and 1 the white list; both are sorted by name
                // ascending.
                CursorLoader loader = new CursorLoader(mContext);
                Uri.Builder builder;
                if (id == 0) {
                    builder = SpamBlockerDBHelper.SpamBlockerDatabase.TableBlacklist.TABLE_URI.buildUpon();
                    loader.setUri(builder.build());
                    loader.setProjection(BlackWhiteQuery.BLACK_FILTER_PROJECTION);
                } else if (id == 1) {
                    builder = SpamBlockerDBHelper.SpamBlockerDatabase.TableWhitelist.TABLE_URI.buildUpon();
                    loader.setUri(builder.build());
                    loader.setProjection(BlackWhiteQuery.WHITE_FILTER_PROJECTION);
                }
                loader.setSortOrder("name ASC");
                return loader;
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                Log.e("BlackWhiteListFragment", " onLoadFinished data = " + data);
                if (null != data) {
                    Log.e("BlackWhiteListFragment", " onLoadFinished data.getCount()= " + data.getCount());
                }
                // A null or empty result shows the empty view. The cursor is still handed to the
                // adapter, and changeCursor closes the previous one.
                if (null == data || data.getCount() == 0) {
                    setEmptyView();
                } else {
                    showList();
                }
                mAdapter.changeCursor(data);
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
            }
    };

    private void setEmptyView() {
        mListView.setVisibility(View.GONE);
        mSearchEmptyView.setVisibility(View.VISIBLE);
    }

    private void showList() {
        mListView.setVisibility(View.VISIBLE);
        mSearchEmptyView.setVisibility(View.GONE);
    }

    /**
     * Tracks the selection in two sets: row ids, used for deleting and shared with the adapter,
     * and list positions, used for the displayed count. Both sets exist only between
     * onCreateActionMode and onDestroyActionMode.
     */
    private class ModeCallback implements AbsListView.MultiChoiceModeListener {
        private HashSet<Integer> mSelectedIds = null;
        private HashSet<Integer> mCheckedPosition = null;
        public ModeCallback() {
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = ((Activity)mContext).getMenuInflater();
            mSelectedIds = new HashSet<Integer>();
            mCheckedPosition = new HashSet<Integer>();
            inflater.inflate(R.menu.menu_delete, menu);
            // The custom view supplies the select-all and deselect-all menu and shows the selected
            // count.
            mActionModeCustomView = new ActionModeCustomView(getActivity());
            mode.setCustomView(mActionModeCustomView);
            mActionModeCustomView.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.select_all:
                            updateListCheckBoxeState(true);
                            break;
                        case R.id.deselect_all:
                            updateListCheckBoxeState(false);
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });

            ((BlackWhiteManageActivity)getActivity()).onMultiSelectModeChange(true);
            mAdapter.setActionModeState(true);
            mFab.setVisibility(View.GONE);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false because the menu never changes after creation.
            return false;
        }

        /**
         * Counts positions; it is 0 when no action mode is running.
         */
        private int getSelectedCount() {
            int count = 0;
            if(null != mCheckedPosition) {
                count = mCheckedPosition.size();
            }
            return count;
        }

        /**
         * The cursor comes from the adapter, moved to the given position. Only a real change
         * updates the sets, so a repeated notification for the same state is ignored. For example,
         * checking row id 12 at position 3 adds 12 and 3.
         */
        public void setItemChecked(int position, boolean checked) {
            boolean bHasChecked = false;
            int itemId = -1;
            ListView listview = mListView;
            Cursor cursor = (Cursor)listview.getItemAtPosition(position);
            if(null == cursor || cursor.getCount() == 0) {
                return ;
            }

            itemId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            bHasChecked = mSelectedIds.contains(itemId);
            if(bHasChecked != checked) {
                if(checked) {
                    mSelectedIds.add(itemId);
                    mCheckedPosition.add(position);
                } else {
                    mSelectedIds.remove(itemId);
                    mCheckedPosition.remove(position);
                }
                mAdapter.setSelectIds(mSelectedIds);
            }
        }


        /**
         * update the checkbox state of all the list items
         * @param checked true: select all
         */
        private void updateListCheckBoxeState(boolean checked) {
            // Each ListView.setItemChecked fires onItemCheckedStateChanged, which updates both
            // sets, so select all fills them with every row.
            int count = mAdapter.getCount();
            for (int position = 0; position < count; position++) {
                mListView.setItemChecked(position, checked);
            }
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menuitem_delete:
                    // The dialog opens only when something is selected. The mode finishes
                    // immediately either way; the listener keeps the id set itself, and
                    // onDestroyActionMode only drops the callback's reference to it.
                    if (mCheckedPosition.size() > 0 && mSelectedIds.size() > 0) {
                        BlackWhiteListFragment.DeleteListener deleteListener = new BlackWhiteListFragment.DeleteListener(mSelectedIds);
                        confirmDeleteDialog(deleteListener, false, getActivity());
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
            // Clearing the sets and passing null to the adapter makes every row draw unchecked.
            mSelectedIds = null;
            mCheckedPosition = null;
            mAdapter.setActionModeState(false);
            mAdapter.setSelectIds(mSelectedIds);
            mFab.setVisibility(View.VISIBLE);
            ((BlackWhiteManageActivity)getActivity()).onMultiSelectModeChange(false);
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id,boolean checked) {
            // The rows are redrawn so the checkbox state shows, and the count is displayed against
            // the total row count.
            setItemChecked(position, checked);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

            int checkedCount = getSelectedCount();
            if (mActionModeCustomView != null) {
               mActionModeCustomView.setMultiSelectedCount(mAdapter.getCount(), checkedCount);
            }
        }
    }

    /**
     * Confirms the deletion: the dialog is dismissed, then the captured ids are deleted in the
     * background.
     */
    public class DeleteListener implements DialogInterface.OnClickListener {
        private final HashSet<Integer> mRowId;
        public DeleteListener(HashSet<Integer> rowId) {
            mRowId = rowId;
        }

        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            dialog.dismiss();
            new DeleteItemTask(mContext, mRowId).execute();
        }
    }

    /**
     * show the delete confirmation dialog
     */
    public static void confirmDeleteDialog(BlackWhiteListFragment.DeleteListener listen,
        boolean multiDeletion, Context context) {
        // Cancelling, through the back key or the negative button, only closes the dialog; nothing
        // is deleted.
        int message = R.string.confirm_delete_black_white;
        new AlertDialog.Builder(context)
            .setCancelable(true)
            .setPositiveButton(R.string.delete_label_ok, listen)
            .setNegativeButton(R.string.delete_label_cancel, null)
            .setMessage(message)
            .show();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // Moves the adapter's cursor to the tapped row to read its id, then opens that entry for
        // editing in the current mode.
        Cursor cursor = mAdapter.getCursor();
        int id = 0;
        if(cursor != null) {
            cursor.moveToPosition(position);
            id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            startEditActivity(id, true);
        }
    }

    /**
     * The extras are added only for editing; without them the activity opens with no item
     * selected.
     */
    private void startEditActivity(int id, boolean isEdit) {
        Intent it = new Intent(mContext, EditBlackWhiteActivity.class);
        if (isEdit) {
            it.putExtra("item_id", id);
            it.putExtra("block_mode", mCurrentMode);
        }
        startActivity(it);
    }

    @Override
    public void onClick(View v)
    {
        // Adding entries is delegated to the host activity's picker dialog.
        if(v.getId() == R.id.fab_add_black_white) {
            ((BlackWhiteManageActivity)getActivity()).showBlackWhitePickerDialog();
        }
    }
}
