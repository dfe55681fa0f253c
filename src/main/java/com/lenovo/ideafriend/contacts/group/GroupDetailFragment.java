/*
 * Shows the members of one group as a list with a count and a title, fed from either of two
 * sources. loadGroup restarts two loaders: one reads the group row for its account, read-only flag
 * and title, and one reads its members. loadAutoGroup skips the first, sets the title at once and
 * builds a members query from a company, a city or a list of contact ids. Both paths share the
 * member callbacks, and the search box re-runs the members loader on each edit, filtering rows by
 * name. The add-members item starts a picker and writes membership rows for the chosen contacts
 * into the group's account.
 */
package com.lenovo.ideafriend.contacts.group;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.ContactPhotoManager;
import com.lenovo.ideafriend.contacts.GroupMetaDataLoader;
import com.lenovo.ideafriend.contacts.list.ContactTileAdapter;
import com.lenovo.ideafriend.ideaUI.slidingMenuFramework.SlidingMenu;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The members of one group: a group of an account (its URI), or an automatic group (the
 * contacts of a company or a city, or a given set of contacts). Members open their contact;
 * the menu adds members to an account's group.
 */
public class GroupDetailFragment extends Fragment {
    /**
     * Under these ids the metadata and members loaders are kept apart, so restartLoader with one
     * id replaces only that loader's query.
     */
    private static final int LOADER_METADATA = 0;
    private static final int LOADER_MEMBERS = 1;
    /**
     * Request code matched in onActivityResult for the contact picker started from the add-members
     * item.
     */
    private static final int REQUEST_ADD_MEMBERS = 1;

    /** The columns ContactTileAdapter reads. */
    private static final String[] MEMBER_PROJECTION = new String[] {
        Contacts._ID, Contacts.DISPLAY_NAME_PRIMARY, Contacts.LOOKUP_KEY, Contacts.PHOTO_ID,
    };

    /** Told what the group detail shows and what the user asks for. */
    public interface Listener {
        void onGroupSizeUpdated(String size);

        void onGroupTitleUpdated(String title);

        void onAccountTypeUpdated(String accountTypeString, String dataSet);

        void onEditRequested(Uri groupUri);

        void onContactSelected(Uri contactUri);
    }

    private Context mContext;
    private Listener mListener;
    private Uri mGroupUri;
    /**
     * Stays -1 until a group URI is parsed, and addMembers does nothing while it is below zero.
     */
    private long mGroupId = -1;
    private String mAccountName;
    private String mAccountType;
    private String mDataSet;
    /**
     * Taken from the group row for an account group and set to true for an automatic group; it
     * hides the rename item.
     */
    private boolean mIsReadOnly;
    /**
     * Non-null only while an automatic group is shown; the members loader uses it to pick its
     * query, and null means the account group in mGroupId.
     */
    private String mAutoGroupKind;
    /**
     * Holds the company, the city or the comma-joined ids, and is never null once loadAutoGroup
     * has run.
     */
    private String mAutoGroupData;
    private boolean mShowGroupSourceInActionBar = true;
    private boolean mQuickContact;
    private boolean mCloseActivityAfterDelete = true;
    private int mSlotId = -1;
    private int mSimId = -1;

    private TextView mTitleView;
    private TextView mSizeView;
    private TextView mEmptyView;
    private ListView mMemberList;
    private ContactTileAdapter mAdapter;
    private SearchView mSearchView;
    private SlidingMenu mSlidingMenu;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // The options menu carries the add and rename items, whose visibility is set in
        // onPrepareOptionsMenu.
        setHasOptionsMenu(true);
        final View root = inflater.inflate(R.layout.group_detail_fragment, container, false);
        mTitleView = (TextView) root.findViewById(R.id.group_title);
        mSizeView = (TextView) root.findViewById(R.id.group_size);
        mEmptyView = (TextView) root.findViewById(R.id.empty);
        mMemberList = (ListView) root.findViewById(R.id.list);
        // The adapter starts with no cursor; the members loader hands it one in onLoadFinished.
        mAdapter = new ContactTileAdapter(mContext, null, 1,
                ContactTileAdapter.DisplayType.GROUP_MEMBERS);
        mAdapter.setPhotoLoader(ContactPhotoManager.getInstance(mContext));
        mMemberList.setAdapter(mAdapter);
        // The empty view shows while the adapter has no rows: before the first load finishes, for
        // an empty group and for a search that matches nothing.
        mMemberList.setEmptyView(mEmptyView);
        // a member's row slid one way calls the member, the other way writes a message
        mSlidingMenu = new SlidingMenu(getActivity());
        mSlidingMenu.attachListView(mMemberList, SlidingMenu.TYPE_GROUP);
        // Each edit of the search text re-runs the members loader, whose onCreateLoader then wraps
        // the query in the name filter.
        mSearchView = new SearchView((EditText) root.findViewById(R.id.group_search_text),
                new Runnable() {
                    @Override
                    public void run() {
                        // Before any group is chosen there is nothing to reload, so typing then
                        // does nothing.
                        if (mGroupUri != null || mAutoGroupKind != null) {
                            getLoaderManager().restartLoader(LOADER_MEMBERS, null,
                                    mMemberListener);
                        }
                    }
                });
        mMemberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row with no contact URI is ignored.
                final Uri contactUri = mAdapter.getContactUri(position);
                if (contactUri == null) {
                    return;
                }
                // The listener is told first, then the contact is opened with ACTION_VIEW whether
                // or not a listener is set.
                if (mListener != null) {
                    mListener.onContactSelected(contactUri);
                }
                startActivity(new Intent(Intent.ACTION_VIEW, contactUri));
            }
        });
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the SlidingMenu created in onCreateView, so each created view's menu is
        // finished when that view goes.
        mSlidingMenu.finish();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /** Whether the group's account is shown in the action bar. */
    public void setShowGroupSourceInActionBar(boolean show) {
        mShowGroupSourceInActionBar = show;
    }

    /** Whether members open as a quick contact (two-pane layouts). */
    public void setQuickContact(boolean quickContact) {
        mQuickContact = quickContact;
    }

    /** Whether the screen closes once the group is deleted. */
    public void closeActivityAfterDelete(boolean close) {
        mCloseActivityAfterDelete = close;
    }

    /** The account (and, for a SIM group, the card) of the group to load. */
    public void loadExtras(String accountType, int slotId, int simId, String accountName) {
        mAccountType = accountType;
        mSlotId = slotId;
        mSimId = simId;
        mAccountName = accountName;
    }

    /** Shows the group of an account. */
    public void loadGroup(Uri groupUri) {
        // Clearing the automatic kind makes the members loader build the group-membership query
        // rather than the automatic one.
        mGroupUri = groupUri;
        mAutoGroupKind = null;
        // With a null URI no loader is restarted.
        if (groupUri != null) {
            // The group id is the URI's last segment, so a URI ending in /groups/42 gives 42; the
            // members loader and addMembers read it.
            mGroupId = ContentUris.parseId(groupUri);
            // Both loaders restart, so a new group replaces the previous group's metadata and
            // members.
            getLoaderManager().restartLoader(LOADER_METADATA, null, mMetaDataListener);
            getLoaderManager().restartLoader(LOADER_MEMBERS, null, mMemberListener);
        }
    }

    /**
     * Shows an automatic group: the kind (GroupStaticUtils.AUTO_GROUP_*), its data (the company
     * or the city, or the contact ids joined by commas) and its title.
     */
    public void loadAutoGroup(String kind, String data, String title) {
        // With no URI, onPrepareOptionsMenu hides both the add and rename items.
        mGroupUri = null;
        mAutoGroupKind = kind;
        // A null data becomes empty, so the split and the company or city query below never meet
        // null.
        mAutoGroupData = data == null ? "" : data;
        // Automatic groups cannot be renamed.
        mIsReadOnly = true;
        // The title is bound at once because no metadata loader runs for an automatic group.
        bindTitle(title);
        getLoaderManager().restartLoader(LOADER_MEMBERS, null, mMemberListener);
    }

    /**
     * Puts the title in the header, the listener and the activity title, then invalidates the menu
     * so the add and rename items follow the state set before this call.
     */
    private void bindTitle(String title) {
        mTitleView.setText(title);
        if (mListener != null) {
            mListener.onGroupTitleUpdated(title);
        }
        getActivity().setTitle(title);
        getActivity().invalidateOptionsMenu();
    }

    private final LoaderManager.LoaderCallbacks<Cursor> mMetaDataListener =
            new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Reads the group row for mGroupUri as it stands when the loader is restarted.
            return new GroupMetaDataLoader(mContext, mGroupUri);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // An empty result leaves the title and account unchanged.
            if (data == null || !data.moveToFirst()) {
                return;
            }
            // Columns are read by position: 0, 1 and 2 fill the account name, type and data set
            // that addMembers matches against, 7 gives the read-only flag and 4 the title.
            mAccountName = data.getString(0);
            mAccountType = data.getString(1);
            mDataSet = data.getString(2);
            mIsReadOnly = data.getInt(7) != 0;
            if (mListener != null) {
                mListener.onAccountTypeUpdated(mAccountType, mDataSet);
            }
            // bindTitle runs after mIsReadOnly is set, so the menu it invalidates already sees the
            // new flag.
            bindTitle(data.getString(4));
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    private final LoaderManager.LoaderCallbacks<Cursor> mMemberListener =
            new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            final CursorLoader loader;
            // With no automatic kind the query is the members of the account group mGroupId,
            // sorted by the primary sort key.
            if (mAutoGroupKind == null) {
                loader = new GroupMemberLoader(mContext, mGroupId);
                loader.setUri(Contacts.CONTENT_URI);
                loader.setProjection(MEMBER_PROJECTION);
                loader.setSortOrder(Contacts.SORT_KEY_PRIMARY);
            } else {
                loader = createAutoGroupLoader();
            }
            // mSearchView is null until onCreateView has run; the search box wraps the loader only
            // when it holds text.
            return mSearchView == null ? loader : mSearchView.filter(loader);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            mAdapter.setContactCursor(data);
            // A null cursor counts as zero members.
            final int count = data == null ? 0 : data.getCount();
            // The count is passed twice, once to choose the plural form and once as the format
            // argument, so 3 gives the form for 3 filled in with 3.
            final String size = getResources().getQuantityString(
                    R.plurals.group_list_num_contacts_in_group, count, count);
            mSizeView.setText(size);
            if (mListener != null) {
                mListener.onGroupSizeUpdated(size);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Dropping the cursor here keeps the adapter from reading a cursor the loader is about
            // to close.
            mAdapter.setContactCursor(null);
        }
    };

    /**
     * The contacts of an automatic group: those whose company or city is the group's data, or
     * those whose ids the data lists (joined by commas).
     */
    private CursorLoader createAutoGroupLoader() {
        // Kind and data are copied into finals, so a later loadAutoGroup cannot change a query
        // already running in the background.
        final String kind = mAutoGroupKind;
        final String data = mAutoGroupData;
        return new CursorLoader(mContext, Contacts.CONTENT_URI, MEMBER_PROJECTION, null, null,
                Contacts.SORT_KEY_PRIMARY) {
            @Override
            public Cursor loadInBackground() {
                // Contact ids are gathered as strings for the IN list built below.
                final ArrayList<String> ids = new ArrayList<String>();
                if (GroupStaticUtils.AUTO_GROUP_COMPANY.equals(kind)
                        || GroupStaticUtils.AUTO_GROUP_CITY.equals(kind)) {
                    final boolean company = GroupStaticUtils.AUTO_GROUP_COMPANY.equals(kind);
                    // One data row per contact row with a matching company or city, with mime type
                    // and value bound as arguments, so a company group 'North Mill' selects
                    // organization rows whose company is exactly 'North Mill'; a contact with two
                    // such rows adds its id twice, which the IN list absorbs.
                    final Cursor c = getContext().getContentResolver().query(Data.CONTENT_URI,
                            new String[] { Data.CONTACT_ID }, Data.MIMETYPE + "=? AND "
                                    + (company ? Organization.COMPANY : StructuredPostal.CITY)
                                    + "=?",
                            new String[] { company ? Organization.CONTENT_ITEM_TYPE
                                    : StructuredPostal.CONTENT_ITEM_TYPE, data }, null);
                    if (c != null) {
                        while (c.moveToNext()) {
                            ids.add(String.valueOf(c.getLong(0)));
                        }
                        c.close();
                    }
                } else {
                    // Any other kind reads data as comma-joined ids: '12, 7,x,,30' keeps 12, 7 and
                    // 30 and drops the blank and non-digit entries.
                    for (String id : data.split(",")) {
                        final String trimmed = id.trim();
                        if (trimmed.length() > 0 && TextUtils.isDigitsOnly(trimmed)) {
                            ids.add(trimmed);
                        }
                    }
                }
                // Only digit strings or ids read back as longs reach this list, so the selection
                // holds numbers only; the example above gives _id IN (12,7,30).
                setSelection(Contacts._ID + " IN (" + TextUtils.join(",", ids) + ")");
                // The selection carries no placeholders, so any earlier arguments are cleared.
                setSelectionArgs(null);
                // The base loader then runs the contacts query with this selection and the
                // projection and sort order given in the constructor.
                return super.loadInBackground();
            }
        };
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.view_group, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Add shows for any account group and rename only for one that is not read-only; automatic
        // groups, having no URI, show neither.
        final MenuItem add = menu.findItem(R.id.menu_add_group_members);
        if (add != null) {
            add.setVisible(mGroupUri != null);
        }
        final MenuItem edit = menu.findItem(R.id.menu_edit_group);
        if (edit != null) {
            edit.setVisible(mGroupUri != null && !mIsReadOnly);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.menu_add_group_members) {
            final Intent intent = new Intent();
            // The picker is started by class name, and its result carries the chosen contact ids.
            intent.setClassName(mContext,
                    "com.lenovo.ideafriend.contacts.list.ContactListMultiChoiceActivityForGroup");
            startActivityForResult(intent, REQUEST_ADD_MEMBERS);
            return true;
        } else if (id == R.id.menu_edit_group) {
            // With a listener the host handles the rename; otherwise a rename dialog for this
            // group is shown here.
            if (mListener != null) {
                mListener.onEditRequested(mGroupUri);
            } else {
                GroupEditorDialogFragment.newInstance(getString(R.string.menu_renameGroup),
                        Intent.ACTION_EDIT, mGroupUri, null).show(getFragmentManager(), "rename");
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an accepted picker result with data adds members; a cancel leaves the group as is.
        if (requestCode == REQUEST_ADD_MEMBERS && resultCode == Activity.RESULT_OK
                && data != null) {
            // addMembers queries and inserts before the reload starts, so the reloaded list
            // already holds the new rows.
            addMembers(data.getLongArrayExtra("GroupAddReturnContactId"));
            getLoaderManager().restartLoader(LOADER_MEMBERS, null, mMemberListener);
        }
    }

    /**
     * Puts the contacts in the group: for each, its raw contact in the group's account (its
     * first raw contact when it has none there) gets a membership row.
     */
    private void addMembers(long[] contactIds) {
        // Needs chosen ids and a group id loaded from a group URI.
        if (contactIds == null || mGroupId < 0) {
            return;
        }
        // Contacts already in the group, found through their membership rows, so a chosen contact
        // already present gets no second row.
        final HashSet<Long> present = new HashSet<Long>();
        final Cursor members = mContext.getContentResolver().query(Data.CONTENT_URI,
                new String[] { Data.CONTACT_ID }, Data.MIMETYPE + "=? AND "
                        + GroupMembership.GROUP_ROW_ID + "=?",
                new String[] { GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(mGroupId) },
                null);
        if (members != null) {
            while (members.moveToNext()) {
                present.add(members.getLong(0));
            }
            members.close();
        }
        for (long contactId : contactIds) {
            if (present.contains(contactId)) {
                continue;
            }
            final ArrayList<Long> rawIds = new ArrayList<Long>();
            // -1 marks that no raw contact in the group's account has been found yet.
            long inAccount = -1;
            // Live raw contacts of the contact in ascending id order, so rawIds.get(0) has the
            // lowest id.
            final Cursor raws = mContext.getContentResolver().query(RawContacts.CONTENT_URI,
                    new String[] { RawContacts._ID, RawContacts.ACCOUNT_NAME,
                            RawContacts.ACCOUNT_TYPE },
                    RawContacts.CONTACT_ID + "=? AND " + RawContacts.DELETED + "=0",
                    new String[] { String.valueOf(contactId) }, RawContacts._ID);
            if (raws != null) {
                while (raws.moveToNext()) {
                    rawIds.add(raws.getLong(0));
                    // The first raw contact whose account name and type equal the group's is kept;
                    // TextUtils.equals lets two nulls match.
                    if (inAccount == -1 && TextUtils.equals(raws.getString(1), mAccountName)
                            && TextUtils.equals(raws.getString(2), mAccountType)) {
                        inAccount = raws.getLong(0);
                    }
                }
                raws.close();
            }
            // Raw contacts 5 in another account and 9 in the group's account give 9; with only 5,
            // 5 is used; with none the contact is skipped.
            final long rawContactId = inAccount != -1 ? inAccount
                    : rawIds.isEmpty() ? -1 : rawIds.get(0);
            if (rawContactId == -1) {
                continue;
            }
            final ContentValues values = new ContentValues();
            values.put(Data.RAW_CONTACT_ID, rawContactId);
            values.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
            values.put(GroupMembership.GROUP_ROW_ID, mGroupId);
            // One membership row ties the chosen raw contact to the group id.
            mContext.getContentResolver().insert(Data.CONTENT_URI, values);
        }
    }

    /** The search box above the members: what is typed there narrows the members by name. */
    public SearchView getSearchView() {
        return mSearchView;
    }

    /**
     * A search box over a member list: its text narrows the list by name; each change runs the
     * given reload.
     */
    public static class SearchView {
        private final EditText mEditText;

        public SearchView(EditText editText, final Runnable reload) {
            mEditText = editText;
            mEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit, including clearEditText, triggers the reload.
                    reload.run();
                }
            });
        }

        public EditText getEditText() {
            return mEditText;
        }

        public void clearEditText() {
            mEditText.setText("");
        }

        /** The loader's rows narrowed to the names that contain the typed text. */
        CursorLoader filter(final CursorLoader loader) {
            // The typed text is read and trimmed when the loader is created, and blank text leaves
            // the loader as it is.
            final String query = mEditText.getText().toString().trim();
            if (query.length() == 0) {
                return loader;
            }
            // The wrapper replaces the given loader and copies only the rows whose name matches.
            return new CursorLoader(loader.getContext()) {
                @Override
                public android.database.Cursor loadInBackground() {
                    // The inner query runs through the given loader's own loadInBackground, on
                    // this loader's background thread.
                    final android.database.Cursor all = loader.loadInBackground();
                    if (all == null) {
                        return null;
                    }
                    final android.database.MatrixCursor found =
                            new android.database.MatrixCursor(all.getColumnNames());
                    final int nameColumn = all.getColumnIndex(Contacts.DISPLAY_NAME_PRIMARY);
                    // Matching is a case-insensitive substring test: '  an ' becomes 'an' and
                    // matches 'Cafe Annex'.
                    final String lower = query.toLowerCase();
                    while (all.moveToNext()) {
                        final String name = all.getString(nameColumn);
                        if (name != null && name.toLowerCase().contains(lower)) {
                            final Object[] row = new Object[all.getColumnCount()];
                            for (int i = 0; i < row.length; i++) {
                                // Integer columns are copied as longs and all other types through
                                // getString, so a null photo id stays null.
                                row[i] = all.getType(i) == android.database.Cursor.FIELD_TYPE_INTEGER
                                        ? (Object) all.getLong(i) : all.getString(i);
                            }
                            found.addRow(row);
                        }
                    }
                    // The inner cursor is closed after copying, and only the copy reaches the
                    // adapter.
                    all.close();
                    return found;
                }
            };
        }
    }
}
