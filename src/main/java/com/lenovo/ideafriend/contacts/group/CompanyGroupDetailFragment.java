/*
 * Shows the contacts whose Organization company equals the "name" extra of the host activity's
 * intent, and lets the user text or email all of them. onAttach reads the name and builds the
 * action bar and ContactTileAdapter, then onCreateView inflates and wires the list. Each onResume
 * restarts a cursor loader whose result feeds the adapter, toggles the empty view and bottom bar,
 * and refills mContactIdList. The send buttons start background tasks that turn that id list into
 * joined phone numbers or email addresses through getDataFromGroup, then open an SMS or email
 * composer.
 */
package com.lenovo.ideafriend.contacts.group;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.StaticUtility;
import com.lenovo.ideafriend.adapter.IdeafriendAdapterManager;
import com.lenovo.ideafriend.contacts.ContactPhotoManager;
import com.lenovo.ideafriend.contacts.group.GroupMemberLoader;
import com.lenovo.ideafriend.contacts.list.ContactTileAdapter;
import com.lenovo.ideafriend.contacts.util.WeakAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class CompanyGroupDetailFragment extends Fragment
        implements View.OnClickListener {

    private static final String TAG = "CompanyGroupDetailFragment";

    /**
     * Set from the launching intent in onAttach and used both as the title and as the second
     * selection argument; stays null if the extra is absent.
     */
    private String mCompanyName;

    private Context mContext;
    private ContactTileAdapter mAdapter;
    private ListView mListView;
    private ContactPhotoManager mPhotoManager;
    /**
     * Contact ids from the latest non-empty load, written on the main thread by getContactId and
     * read by getDataFromGroup from the send tasks.
     */
    private ArrayList<Long> mContactIdList = new ArrayList<Long>();

    private View mGroupBottomBar;
    private TextView mTextSendGroupMsg;
    private TextView mTextSendGroupEmail;

    private TextView mEmptyView;
    private View mRootView;

    private View mSendGroupMessageView;
    private View mSendGroupEmailView;
    private View mSendGroupMessageImg;
    private View mSendGroupEmailImg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mCompanyName is already set here because onAttach runs before onCreateView.
        getActivity().setTitle(mCompanyName);
        return inflateAndSetupView(inflater, container, savedInstanceState, R.layout.smartgroup_detail_new);
    }

    private void startGroupMembersLoader() {
        // restartLoader with id 0 drops any earlier load, so every resume queries again with the
        // current company name.
        getLoaderManager().restartLoader(
                0, null, mLoaderListener);
    }

   private final LoaderManager.LoaderCallbacks<Cursor> mLoaderListener = 
            new LoaderManager.LoaderCallbacks<Cursor>() {

        @SuppressWarnings("deprecation")
        @Override
        public CursorLoader onCreateLoader(int id, Bundle args) {
            // Selects Data rows of the organization kind whose company matches, using
            // GroupMemberLoader's detail projection and sorting by the primary sort key.
            CursorLoader loader = new CursorLoader(mContext);

            loader.setUri(Data.CONTENT_URI);
            loader.setProjection(GroupMemberLoader.GroupDetailQuery.PROJECTION);
            loader.setSelection(createSelection());
            loader.setSelectionArgs(createSelectionArgs());
            loader.setSortOrder(Data.SORT_KEY_PRIMARY);

            return loader;
        }
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // The adapter gets the cursor even when it is null or empty; only the visibility of
            // the empty view and bottom bar depends on the row count.
            mAdapter.setContactCursor(data);
            if(data == null || data.getCount() == 0){
                mEmptyView.setVisibility(View.VISIBLE);
                mGroupBottomBar.setVisibility(View.GONE);
            }else{
                mEmptyView.setVisibility(View.GONE);
                // Ids are collected only for a non-empty result, and the bottom bar with the send
                // buttons is shown only in that case.
                getContactId(data);
                mGroupBottomBar.setVisibility(View.VISIBLE);
            }
        }
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    /**
     * Builds two placeholders that are bound in order, the mimetype first and the company second,
     * giving "mimetype=? AND data1=?".
     */
    private String createSelection(){
        StringBuilder selection = new StringBuilder();
        selection.append(Data.MIMETYPE + "=?");
        selection.append(" AND " + Organization.COMPANY + "=?");
        return selection.toString();
    }

    /**
     * The order here must match the placeholders in createSelection: the organization item type,
     * then the company name.
     */
    private String[] createSelectionArgs(){
        List<String> selectionArgs = new ArrayList<String>();
        selectionArgs.add(Organization.CONTENT_ITEM_TYPE);
        selectionArgs.add(mCompanyName);
        return selectionArgs.toArray(new String[0]);
    }

    /**
     * Reads column 0 of each row as the contact id and rebuilds the list from scratch.
     */
    private void getContactId(Cursor data){
        mContactIdList.clear();
        if (data == null || data.isClosed()) {
            return;
        }

        // The cursor is shared with the adapter, so its position is reset to before the first row
        // before iterating.
        data.moveToPosition(-1);
        while (data.moveToNext()) {
            Long id = data.getLong(0);
            mContactIdList.add(id);
        }
        }

    /**
     * Returns one phone number (getEmail false) or email address (getEmail true) per contact in
     * mContactIdList, joined with commas, or "" when the list is empty. It builds a CONTACT_ID IN
     * (...) selection and queries Data ordered by contact id. Each contact's run of adjacent rows
     * is then collapsed into a single value. It is called from the send tasks' doInBackground.
     */
    public String getDataFromGroup(Context context , boolean getEmail){
        StringBuilder contactIds = new StringBuilder();
        StringBuilder sendName = new StringBuilder();
        StringBuilder searchItem = new StringBuilder();
        String dataTemp = "";
        // Contact id of the run being collected; -1 means no row has been read yet.
        long nameTemp = -1;
        ContentResolver cr = context.getContentResolver();
        if (mContactIdList.size() <= 0) {
            return "";
        }
        // Ids are numbers, so they are joined straight into the IN clause; for example [3, 7]
        // gives "contact_id IN (3,7)".
        for (int i = 0; i < mContactIdList.size(); i++) {
            if (contactIds.length() > 0) {
                contactIds.append(",");
            }
            contactIds.append(mContactIdList.get(i));
        }
        if (contactIds.length() <= 0) {
            return "";
        }

        searchItem.append(Data.CONTACT_ID + " IN (");
        searchItem.append(contactIds.toString());
        searchItem.append(")");

        searchItem.append(" AND ");
        if (getEmail) {
            // The mimetype is written into the clause as an escaped SQL string literal because the
            // query passes no selection args.
            searchItem.append(Data.MIMETYPE + "=" + DatabaseUtils.sqlEscapeString(Email.CONTENT_ITEM_TYPE));
        } else {
            searchItem.append(Data.MIMETYPE + "=" + DatabaseUtils.sqlEscapeString(Phone.CONTENT_ITEM_TYPE));
        }
        // Column indices used below: 0 is the address or number, 2 the contact id and 3 the
        // primary flag.
        Cursor dataCursor = cr.query(Data.CONTENT_URI,new String[]{ Data.DATA1,Phone.TYPE,Data.CONTACT_ID,Data.IS_PRIMARY},
                searchItem.toString(),
                null, Data.CONTACT_ID + " ASC ");

        if (dataCursor != null) {
            dataCursor.moveToPosition(-1);
            // One address per contact, the primary one when it is marked.
            while (dataCursor.moveToNext()) {
                long contactId = dataCursor.getLong(2);
                String data = dataCursor.getString(0);
                int is_primary = dataCursor.getInt(3);
                // The first row opens the first run.
                if (nameTemp == -1) {
                        nameTemp = contactId;
                        dataTemp= data;
                } else if (nameTemp != contactId) {
                    if (dataTemp != null && dataTemp.length()> 0) {
                        if (sendName.length() > 0) {
                            sendName.append(",");
                        }
                        sendName.append(dataTemp);
                    }
                    nameTemp = contactId;
                    dataTemp = data;
                } else {
                    // Within a run, a row marked primary replaces the held value; otherwise the
                    // value from the run's first row is kept. For example, rows A, B (primary), C
                    // for one contact yield B.
                    if (is_primary == 1) {
                        nameTemp = contactId;
                        dataTemp = data;
                    }
                }
                // The last row has no following contact change to flush its run, so it is flushed
                // here. For ids 3, 3, 7, contact 3 is flushed when the row for 7 arrives and
                // contact 7 is flushed here.
                if (dataCursor.isLast()) {
                    if (dataTemp != null && dataTemp.length() > 0) {
                        if (sendName.length() > 0) {
                            sendName.append(",");
                        }
                        sendName.append(dataTemp);
                    }
                }
            }
            dataCursor.close();
        }
        Log.d(TAG, "getDataFromGroup builder.toString is " + sendName.toString());
         return sendName.toString();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The activity serves as the context for the loader, the photo manager and the send tasks'
        // queries.
        mContext = activity;

        final Intent intent = getActivity().getIntent();
        if (intent != null) {
            mCompanyName = intent.getStringExtra("name");
        }

    final ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(mCompanyName);

        // The column count comes from resources and is passed to the adapter in group-members
        // display mode.
        int columnCount = getResources().getInteger(R.integer.groups_and_favorites_columns);
        mAdapter = new ContactTileAdapter(activity,
                mContactTileListener, columnCount, ContactTileAdapter.DisplayType.GROUP_MEMBERS);
        // This must run after mAdapter is created so that the adapter receives the photo manager.
        configurePhotoLoader();
    }

    /**
     * Creates the photo manager once and hands it to the adapter; does nothing while mContext is
     * null.
     */
    private void configurePhotoLoader() {
        if (mContext != null) {
            if (mPhotoManager == null) {
                mPhotoManager = ContactPhotoManager.getInstance(mContext);
            }
            if (mAdapter != null) {
                mAdapter.setPhotoLoader(mPhotoManager);
            }
        }
    }

    protected View inflateAndSetupView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int layoutResourceId) {
        mRootView = inflater.inflate(layoutResourceId ,container, false);
        mSendGroupMessageView = mRootView.findViewById(R.id.send_group_message_view);
        // The SMS button is hidden when the feature adapter reports the device as not SMS capable.
        if(!IdeafriendAdapterManager.getFeatureAdapter().isSmsCapable()){
          mSendGroupMessageView.setVisibility(View.GONE);
         }else { 
          mSendGroupMessageView.setVisibility(View.VISIBLE);
         }
        mSendGroupEmailView = mRootView.findViewById(R.id.send_group_email_view);
        mSendGroupMessageImg = mRootView.findViewById(R.id.send_group_message_img);
        mSendGroupEmailImg = mRootView.findViewById(R.id.send_group_email_img);
        mTextSendGroupMsg = (TextView)mRootView.findViewById(R.id.text_send_group_message);
        mTextSendGroupEmail =  (TextView)mRootView.findViewById(R.id.text_send_group_email);
        mSendGroupMessageView.setOnClickListener(this);
        mSendGroupEmailView.setOnClickListener(this);
        mGroupBottomBar = mRootView.findViewById(R.id.group_bottom_area);
        mEmptyView = (TextView) mRootView.findViewById(R.id.empty_company_group);
        mEmptyView.setText(getEmptyStateText());
        mListView = (ListView)mRootView.findViewById(R.id.company_list);
        mListView.setItemsCanFocus(true);
        // The empty view is also registered with the list, so the ListView shows it whenever the
        // adapter has no rows, in addition to the toggling in onLoadFinished.
        mListView.setEmptyView(mEmptyView);
        // mAdapter already exists here because it is created in onAttach.
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                    long arg3) {
                showContactDetailActivity(position);
            }
            
        });
        return mRootView;
    }

    private String getEmptyStateText() {
        String name = getString(R.string.company_group_contacts_restricted_fromat);
        return name;
    }

    /**
     * Opens the contact at the adapter position with ACTION_VIEW, using the URI the adapter gives
     * for that position.
     */
    private void showContactDetailActivity(final int position){
        Uri uri = mAdapter.getContactUri(position);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Tile selections open the selected contact's URI with ACTION_VIEW.
     */
    private final ContactTileAdapter.Listener mContactTileListener
            = new ContactTileAdapter.Listener() {

        @Override
        public void onContactSelected(Uri contactUri, Rect target) {
            Intent intent = new Intent(Intent.ACTION_VIEW, contactUri);
            startActivity(intent);
        }

    };

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading on every resume picks up contact edits made while this screen was in the
        // background.
        startGroupMembersLoader();
    }

    @Override
    public void onClick(View v) {
        // Each tap starts a new task; the recipients come from the ids of the last load.
        switch (v.getId()) {

        case R.id.send_group_message_view:
            new SendGroupSmsTask(getActivity()).execute(mCompanyName);
            break;
        case R.id.send_group_email_view:
            new SendGroupEmailTask(getActivity()).execute(mCompanyName);
            break;
        }

    }

    /**
     * Collects one phone number per contact in the background, then opens an SMS composer
     * addressed to all of them; WeakAsyncTask passes the activity into each callback.
     */
    private class SendGroupSmsTask
            extends WeakAsyncTask<String, Void, String, Activity> {

        public SendGroupSmsTask(Activity activity) {
            super(activity);
        }

        @Override
        protected String doInBackground(Activity activity, String... params) {
            return getDataFromGroup(activity, false);
        }

        @Override
        protected void onPostExecute(Activity activity, String result) {
            String dataList = result;
            if (dataList == null || dataList.length() == 0) {
                Toast.makeText(activity, R.string.noPhoneContact, Toast.LENGTH_SHORT).show();
                    return;
            } else {
                    // Text after the first ';' is shown as a toast and only the part before it is
                    // used as recipients; for example, "a,b;note" shows "note" and sends to "a,b".
                    String[] contactsArray = dataList.split(";");
                    if (contactsArray.length > 1) {
                        Toast.makeText(activity, contactsArray[1], Toast.LENGTH_SHORT).show();
                    }
                dataList = contactsArray[0];
                if (dataList == null || dataList.length() == 0) {
                    return;
                } else {

            Intent intent = new Intent(Intent.ACTION_SENDTO);
                    // The comma-separated numbers become the scheme-specific part of an smsto URI.
                    intent.setData(Uri.fromParts("smsto", dataList, null));

            try {
                        StaticUtility.setActivityIntentInternalComponent(CompanyGroupDetailFragment.this, intent);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                        // When no app can handle the SMS intent, a connection-failure toast is
                        // shown instead.
                        Toast.makeText(activity, getString(R.string.sms_connect_fail), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "ActivityNotFoundException for secondaryIntent");
                    }}
                    }

                }

    }

    /**
     * Same flow as the SMS task, but it gathers email addresses and opens a mailto URI addressed
     * to all of them.
     */
    private class SendGroupEmailTask
            extends WeakAsyncTask<String, Void, String, Activity> {

        public SendGroupEmailTask(Activity activity) {
            super(activity);
        }

        @Override
        protected String doInBackground(Activity activity, String... params) {
            return getDataFromGroup(activity, true);
        }

        @Override
        protected void onPostExecute(Activity activity, String result) {
            try {
                Uri uri = null;
                if (result != null && result.length() > 0) {
                    uri = Uri.fromParts("mailto", result, null);
                }
                // An empty result means no member has an email address, so only a toast is shown.
                if (result == null
                        || result.length() == 0) {
                    Toast.makeText(activity, R.string.noEmailContact, Toast.LENGTH_SHORT)
                            .show();
                } else {
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    StaticUtility.setActivityIntentInternalComponent(CompanyGroupDetailFragment.this, intent);
                startActivity(intent);
                }
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "No activity found for Eamil");
                Toast.makeText(activity, R.string.NoEmailAddress, Toast.LENGTH_SHORT)
                        .show();
            } catch (Exception e) {
                Log.e(TAG, "SendGroupEmail error", e);
            }
        }
    }
}
