/*
 * Lists the contacts of one account by loading them through a CursorLoader into a
 * ContactTileAdapter. The account comes either from loadGroup or from the activity's intent extras
 * in onActivityCreated; both store it in mAccountName, mAccountType and mDataSet and restart
 * LOADER_MEMBERS. The loader first collects the account's contact ids from RawContacts, then
 * queries Contacts for those ids sorted by name. Whenever a search view exists the loader passes
 * through its filter, and the runnable given to the search view restarts the load. onLoadFinished
 * fills the list and the size line.
 */
package com.lenovo.ideafriend.contacts.group;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.QuickContact;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.ContactPhotoManager;
import com.lenovo.ideafriend.contacts.list.ContactTileAdapter;

/**
 * All the contacts of one account, as the group list's account entries open them (the right
 * pane on tablets, GroupAccountDetailActivity on phones: extras AccountName, AccountType,
 * DataSet). A search box narrows them by name.
 */
public class GroupAccountDetailFragment extends Fragment {
    private static final int LOADER_MEMBERS = 1;

    /** The columns ContactTileAdapter reads. */
    private static final String[] MEMBER_PROJECTION = new String[] {
        Contacts._ID, Contacts.DISPLAY_NAME_PRIMARY, Contacts.LOOKUP_KEY, Contacts.PHOTO_ID,
    };

    private Context mContext;
    private String mAccountName;
    private String mAccountType;
    private String mDataSet;
    private boolean mQuickContact;

    private TextView mTitleView;
    private TextView mSizeView;
    private ListView mMemberList;
    private ContactTileAdapter mAdapter;
    private GroupDetailFragment.SearchView mSearchView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity serves as the context for the adapter, the photo loader, the loader and
        // quick contact; it is set before onCreateView, which uses it.
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        final View root = inflater.inflate(R.layout.group_detail_fragment, container, false);
        mTitleView = (TextView) root.findViewById(R.id.group_title);
        mSizeView = (TextView) root.findViewById(R.id.group_size);
        mMemberList = (ListView) root.findViewById(R.id.list);
        final TextView emptyView = (TextView) root.findViewById(R.id.empty);
        emptyView.setText(R.string.noContacts);
        // The adapter starts with no cursor; rows appear once the first load finishes.
        mAdapter = new ContactTileAdapter(mContext, null, 1,
                ContactTileAdapter.DisplayType.GROUP_MEMBERS);
        mAdapter.setPhotoLoader(ContactPhotoManager.getInstance(mContext));
        mMemberList.setAdapter(mAdapter);
        mMemberList.setEmptyView(emptyView);
        mMemberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position without a contact uri ignores the click.
                final Uri contactUri = mAdapter.getContactUri(position);
                if (contactUri == null) {
                    return;
                }
                // mQuickContact stays false unless setQuickContact(true) is called, so by default
                // the contact's own view screen opens.
                if (mQuickContact) {
                    QuickContact.showQuickContact(mContext, view, contactUri,
                            QuickContact.MODE_LARGE, null);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, contactUri));
                }
            }
        });
        mSearchView = new GroupDetailFragment.SearchView(
                (EditText) root.findViewById(R.id.group_search_text), new Runnable() {
                    @Override
                    public void run() {
                        // Before any account is set there is nothing to load, so search changes
                        // are ignored.
                        if (mAccountName != null) {
                            getLoaderManager().restartLoader(LOADER_MEMBERS, null,
                                    mMemberListener);
                        }
                    }
                });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hosted alone (GroupAccountDetailActivity): the account comes with the activity's intent.
        final Intent intent = getActivity().getIntent();
        // The null check keeps an account already given by loadGroup from being replaced by the
        // intent's.
        if (mAccountName == null && intent != null && intent.hasExtra("AccountName")) {
            loadGroup(intent.getStringExtra("AccountName"), intent.getStringExtra("AccountType"),
                    intent.getStringExtra("DataSet"), null);
        }
    }

    /** Whether contacts open as a quick contact (two-pane layouts) rather than their detail. */
    public void setQuickContact(boolean quickContact) {
        mQuickContact = quickContact;
    }

    /**
     * Shows the contacts of the account (a null type: any account of that name), under the
     * title (the account's name when null).
     */
    public void loadGroup(String accountName, String accountType, String dataSet, String title) {
        // The fields are stored before the restart because onCreateLoader reads them.
        mAccountName = accountName;
        mAccountType = accountType;
        mDataSet = dataSet;
        if (mTitleView != null) {
            // A null or empty title falls back to the account name.
            mTitleView.setText(TextUtils.isEmpty(title) ? accountName : title);
        }
        // restartLoader drops any load still running for a previous account and starts one for
        // this account.
        getLoaderManager().restartLoader(LOADER_MEMBERS, null, mMemberListener);
    }

    public GroupDetailFragment.SearchView getSearchView() {
        return mSearchView;
    }

    private final LoaderManager.LoaderCallbacks<Cursor> mMemberListener =
            new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // These are copied into finals, so the background load uses the account set when the
            // loader was made, even if loadGroup changes the fields meanwhile.
            final String accountName = mAccountName;
            final String accountType = mAccountType;
            final String dataSet = mDataSet;
            final CursorLoader loader = new CursorLoader(mContext, Contacts.CONTENT_URI,
                    MEMBER_PROJECTION, null, null, Contacts.SORT_KEY_PRIMARY) {
                @Override
                public Cursor loadInBackground() {
                    // With a type and no data set, the selection becomes "account_name=? AND
                    // deleted=0 AND account_type=?" with the name and type as args; a null type
                    // matches that account name under any type.
                    final StringBuilder selection = new StringBuilder(RawContacts.ACCOUNT_NAME
                            + "=? AND " + RawContacts.DELETED + "=0");
                    final java.util.ArrayList<String> args = new java.util.ArrayList<String>();
                    args.add(accountName);
                    if (accountType != null) {
                        selection.append(" AND ").append(RawContacts.ACCOUNT_TYPE).append("=?");
                        args.add(accountType);
                    }
                    if (dataSet != null) {
                        selection.append(" AND ").append(RawContacts.DATA_SET).append("=?");
                        args.add(dataSet);
                    }
                    final java.util.ArrayList<String> ids = new java.util.ArrayList<String>();
                    final Cursor c = getContext().getContentResolver().query(
                            RawContacts.CONTENT_URI, new String[] { RawContacts.CONTACT_ID },
                            selection.toString(), args.toArray(new String[args.size()]), null);
                    if (c != null) {
                        while (c.moveToNext()) {
                            ids.add(String.valueOf(c.getLong(0)));
                        }
                        c.close();
                    }
                    // The loader's own selection is replaced by the id list, so contact ids 4, 4
                    // and 9 give "_id IN (4,4,9)", where the repeat does no harm. The args are
                    // cleared because the ids are written into the text.
                    setSelection(Contacts._ID + " IN (" + TextUtils.join(",", ids) + ")");
                    setSelectionArgs(null);
                    // The base class then runs the Contacts query with this selection,
                    // MEMBER_PROJECTION and the SORT_KEY_PRIMARY order.
                    return super.loadInBackground();
                }
            };
            // Whatever the search view's filter returns is the loader that is used.
            return mSearchView == null ? loader : mSearchView.filter(loader);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            mAdapter.setContactCursor(data);
            // A null cursor counts as 0 contacts.
            final int count = data == null ? 0 : data.getCount();
            mSizeView.setText(getResources().getQuantityString(
                    R.plurals.group_list_num_contacts_in_group, count, count));
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // This takes the cursor away from the adapter when the loader's data goes away, so the
            // list no longer reads it.
            mAdapter.setContactCursor(null);
        }
    };
}
