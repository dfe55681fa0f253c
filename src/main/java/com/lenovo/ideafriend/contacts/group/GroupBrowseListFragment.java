/*
 * Lists the contact groups in a ListView: a header with entries for the automatic groups, then the
 * groups of every account from a CursorLoader, plus a separate ListView of accounts. When a load
 * finishes, the groups cursor goes to GroupBrowseListAdapter, the account list is reloaded, and
 * the host is told whether either list is empty. Taps on a group or an account go to the host's
 * listener when one is set, and otherwise start an activity. Positions from the groups ListView
 * include the header row, so each handler subtracts getHeaderViewsCount() before asking the
 * adapter. A long press offers rename and delete for groups that are not read-only.
 * mSelectedPosition, the last group opened, is saved with the instance state and kept inside the
 * loaded list.
 */
package com.lenovo.ideafriend.contacts.group;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Groups;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.IdeafriendMainlayoutListener;

/**
 * The group list of the contacts tab (phones): the automatic groups (by company, city, number
 * location, group message) and then the groups of each account with their member counts.
 * A group opens its members; its context menu renames or deletes it.
 */
public class GroupBrowseListFragment extends Fragment implements IdeafriendMainlayoutListener {
    /**
     * One loader id serves both initLoader in onStart and restartLoader in onNewIntent, so both
     * act on the same groups query.
     */
    private static final int LOADER_GROUPS = 1;
    private static final String KEY_SELECTED_POSITION = "groupBrowseSelectedPosition";

    /** The columns of the group list query, in the order GroupBrowseListAdapter reads them. */
    private static final String[] COLUMNS = new String[] {
        Groups.ACCOUNT_NAME,
        Groups.ACCOUNT_TYPE,
        Groups.DATA_SET,
        Groups._ID,
        Groups.TITLE,
        Groups.SUMMARY_COUNT,
        Groups.GROUP_IS_READ_ONLY,
        Groups.NOTES,
    };

    /** Told when the group list has loaded (two-pane layouts open a group then). */
    public interface OnGroupBrowserLoadFinishActionListener {
        /**
         * Called from onLoadFinished with isGroupDetail set to !isGroupEmpty, groupListIndex set
         * to the kept selected position, and accoutGroupListIndex always 0.
         */
        void onGroupBrowserListLoadFinish(boolean isGroupEmpty, boolean isAccountGroupEmtpy,
                boolean isGroupDetail, int groupListIndex, int accoutGroupListIndex);
    }

    /** Told when a group is opened. */
    public interface OnGroupBrowserListItemActionListener {
        void onViewGroupAction(int position, Uri groupUri);
    }

    /** Told when an account's contacts are opened. */
    public interface OnGroupAccountBrowserActionListener {
        void onViewGroupAction(int position, String accountName, String accountType,
                String accountDataset);
    }

    /**
     * Set in onAttach and used for the loader, both adapters, dialogs and intents, so all of these
     * need the fragment to be attached.
     */
    private Context mContext;
    private ListView mListView;
    private TextView mEmptyView;
    private GroupBrowseListAdapter mAdapter;
    private ListView mAccountListView;
    private GroupAccountBroswerListAdapter mAccountAdapter;
    /**
     * An index into the group adapter, without the header row. It is set when a group is opened,
     * restored in onCreate, and reset to 0 after a load when it no longer fits.
     */
    private int mSelectedPosition;
    private OnGroupBrowserLoadFinishActionListener mLoadFinishListener;
    private OnGroupBrowserListItemActionListener mItemClickListener;
    private OnGroupAccountBrowserActionListener mAccountItemClickListener;

    private final LoaderManager.LoaderCallbacks<Cursor> mGroupLoaderListener =
            new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Groups without an account are listed too: ContactListFragment creates the default
            // groups without one on devices other than Lenovo's.
            return new CursorLoader(mContext, Groups.CONTENT_SUMMARY_URI, COLUMNS,
                    Groups.AUTO_ADD + "=0 AND " + Groups.FAVORITES + "=0 AND "
                            + Groups.DELETED + "=0",
                    null, Groups.ACCOUNT_TYPE + ", " + Groups.ACCOUNT_NAME + ", "
                            + Groups.DATA_SET + ", " + Groups.TITLE + " COLLATE LOCALIZED ASC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // The adapter must get the new cursor first, because the empty check and the clamp
            // below use its count.
            mAdapter.setCursor(data);
            final boolean empty = data == null || data.getCount() == 0;
            mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            // Example: a saved position of 5 and a reload with 3 groups gives 0, so the host is
            // never given a row that is not there.
            if (mSelectedPosition >= mAdapter.getCount()) {
                mSelectedPosition = 0;
            }
            // The account list is read again on every groups load, so its count is current when
            // the listener is told whether it is empty.
            mAccountAdapter.changeCursor(GroupAccountBroswerListAdapter.loadAccounts(mContext));
            if (mLoadFinishListener != null) {
                mLoadFinishListener.onGroupBrowserListLoadFinish(empty,
                        mAccountAdapter.getCount() == 0, !empty, mSelectedPosition, 0);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Drops the adapter's reference to the cursor the loader is about to release, so the
            // list shows no rows.
            mAdapter.setCursor(null);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the last opened group after the fragment is recreated; it is checked against
        // the list again once the data loads.
        if (savedInstanceState != null) {
            mSelectedPosition = savedInstanceState.getInt(KEY_SELECTED_POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.group_browse_list_fragment, container, false);
        mListView = (ListView) root.findViewById(R.id.list);
        mEmptyView = (TextView) root.findViewById(R.id.empty);
        // The header is added before setAdapter and is not selectable, so taps on it reach only
        // its own entries and never the list's item click listener.
        mListView.addHeaderView(createAutoGroupsHeader(inflater), null, false);
        mAdapter = new GroupBrowseListAdapter(mContext);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taking off the header count turns list positions into adapter positions;
                // position 1 becomes group 0.
                viewGroup(position - mListView.getHeaderViewsCount());
            }
        });
        // Long presses on the group list open the menu built in onCreateContextMenu.
        registerForContextMenu(mListView);
        mAccountAdapter = new GroupAccountBroswerListAdapter(mContext);
        mAccountListView = (ListView) root.findViewById(R.id.account_list);
        mAccountListView.setAdapter(mAccountAdapter);
        // Account rows have no header view, so their positions go to viewAccount unchanged.
        mAccountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                viewAccount(position);
            }
        });
        return root;
    }

    /** The entries that open the automatic groups (AutoGroupListActivity with their kind). */
    private View createAutoGroupsHeader(LayoutInflater inflater) {
        // Inflated with the ListView as parent only to get layout parameters; it is attached later
        // by addHeaderView.
        final View header = inflater.inflate(R.layout.group_browse_auto_groups, mListView, false);
        bindAutoGroupEntry(header, R.id.auto_group_company, GroupStaticUtils.AUTO_GROUP_COMPANY);
        bindAutoGroupEntry(header, R.id.auto_group_city, GroupStaticUtils.AUTO_GROUP_CITY);
        bindAutoGroupEntry(header, R.id.auto_group_citylocation,
                GroupStaticUtils.AUTO_GROUP_CITYLOCATION);
        bindAutoGroupEntry(header, R.id.auto_group_message, GroupStaticUtils.AUTO_GROUP_MESSAGE);
        return header;
    }

    private void bindAutoGroupEntry(View header, int id, final String kind) {
        // Each entry starts AutoGroupListActivity by class name and passes its kind in the "kind"
        // extra, which is how that activity knows which automatic group to list.
        header.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent();
                intent.setClassName(mContext,
                        "com.lenovo.ideafriend.contacts.activities.AutoGroupListActivity");
                intent.putExtra("kind", kind);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // initLoader reuses the loader when it already exists, so returning to the fragment
        // delivers the loaded data again instead of querying once more.
        getLoaderManager().initLoader(LOADER_GROUPS, null, mGroupLoaderListener);
    }

    private Uri getGroupUri(int position) {
        final GroupListItem item = mAdapter.getItem(position);
        // Null for positions outside the cursor, such as the -1 a tap on the header row would
        // give.
        return item == null ? null
                : ContentUris.withAppendedId(Groups.CONTENT_URI, item.getGroupId());
    }

    private void viewGroup(int position) {
        final Uri groupUri = getGroupUri(position);
        if (groupUri == null) {
            return;
        }
        // Only a row that really holds a group becomes the selection.
        mSelectedPosition = position;
        // A host listener takes the tap instead of the activity, for example to show the group
        // beside the list.
        if (mItemClickListener != null) {
            mItemClickListener.onViewGroupAction(position, groupUri);
        } else {
            final Intent intent = new Intent(mContext, GroupDetailActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(groupUri);
            startActivity(intent);
        }
    }

    /** Opens the contacts of the account at the position of the account list. */
    private void viewAccount(int position) {
        final Cursor cursor = (Cursor) mAccountAdapter.getItem(position);
        if (cursor == null) {
            return;
        }
        if (mAccountItemClickListener != null) {
            // Columns 1, 2 and 5 of the account cursor are passed as account name, account type
            // and data set; the same three go into the extras of the activity below.
            mAccountItemClickListener.onViewGroupAction(position, cursor.getString(1),
                    cursor.getString(2), cursor.getString(5));
        } else {
            final Intent intent = new Intent();
            intent.setClassName(mContext,
                    "com.lenovo.ideafriend.contacts.group.GroupAccountDetailActivity");
            intent.putExtra("AccountName", cursor.getString(1));
            intent.putExtra("AccountType", cursor.getString(2));
            intent.putExtra("DataSet", cursor.getString(5));
            startActivity(intent);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu's position counts the header row too; a long press on the header gives -1,
        // getItem returns null and no menu is shown.
        final int position = ((AdapterContextMenuInfo) menuInfo).position
                - mListView.getHeaderViewsCount();
        final GroupListItem item = mAdapter.getItem(position);
        if (item == null) {
            return;
        }
        menu.setHeaderTitle(item.getTitle());
        getActivity().getMenuInflater().inflate(R.menu.group_list_context, menu);
        if (item.isReadOnly()) {
            // The default groups keep their names and stay.
            menu.removeItem(R.id.menu_rename_group);
            menu.removeItem(R.id.menu_delete_group);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // Context item selections are offered to every fragment of the activity, so items from
        // other menus, or a call after the view is gone, return false and are left to others.
        if (!(menuItem.getMenuInfo() instanceof AdapterContextMenuInfo) || mListView == null) {
            return false;
        }
        final int position = ((AdapterContextMenuInfo) menuItem.getMenuInfo()).position
                - mListView.getHeaderViewsCount();
        final GroupListItem item = mAdapter.getItem(position);
        if (item == null) {
            return false;
        }
        // Built before the dialog so the delete listener holds the group it was opened for, even
        // if the list reloads while the dialog is up.
        final Uri groupUri = ContentUris.withAppendedId(Groups.CONTENT_URI, item.getGroupId());
        final int itemId = menuItem.getItemId();
        if (itemId == R.id.menu_rename_group) {
            // The editor dialog is given the group URI with ACTION_EDIT, so it edits that group
            // rather than making a new one.
            GroupEditorDialogFragment.newInstance(getString(R.string.menu_renameGroup),
                    Intent.ACTION_EDIT, groupUri, null).show(getFragmentManager(), "rename");
            return true;
        } else if (itemId == R.id.menu_delete_group) {
            new AlertDialog.Builder(mContext)
                    .setTitle(item.getTitle())
                    .setMessage(R.string.delete_group_dialog_message)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The delete runs on the UI thread; the CursorLoader observes the
                            // groups provider, so the list reloads after it.
                            mContext.getContentResolver().delete(groupUri, null, null);
                        }
                    }).show();
            return true;
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_SELECTED_POSITION, mSelectedPosition);
    }

    public GroupBrowseListAdapter getGroupBrowserListAdapter() {
        return mAdapter;
    }

    public GroupAccountBroswerListAdapter getAccountGroupBrowserListAdapter() {
        return mAccountAdapter;
    }

    public void setOnGroupBrowserLoadFinishActionListener(
            OnGroupBrowserLoadFinishActionListener listener) {
        mLoadFinishListener = listener;
    }

    public void setGroupBrowseListItemClickListener(OnGroupBrowserListItemActionListener listener) {
        mItemClickListener = listener;
    }

    public void setAccountItemOnClickListener(OnGroupAccountBrowserActionListener listener) {
        mAccountItemClickListener = listener;
    }

    @Override
    public void onTabChanged() {
    }

    /** The tab was chosen again: back to the top of the list. */
    @Override
    public void onTabUnchanged() {
        if (mListView != null) {
            mListView.setSelection(0);
        }
    }

    @Override
    public void onTabHide() {
    }

    @Override
    public void setActionBar() {
        // getActivity() is null once the fragment has been detached.
        if (getActivity() != null) {
            getActivity().setTitle(R.string.contactsGroupsLabel);
        }
    }

    /** A new intent for the tab: the list reloads. */
    @Override
    public void onNewIntent(Intent intent) {
        // getLoaderManager() needs an attached fragment; restartLoader drops the current loader's
        // data and queries again with the same callbacks.
        if (isAdded()) {
            getLoaderManager().restartLoader(LOADER_GROUPS, null, mGroupLoaderListener);
        }
    }

    @Override
    public boolean onBackKeyPress() {
        return false;
    }
}
