/*
 * Shows contacts grouped by location in one of two modes chosen by mShowSortList: a list of
 * location groups, or a list of contacts sectioned by location, optionally filtered to one
 * location named in the launching intent. onCreate picks the mode, inflateAndSetupView installs
 * the matching adapter, and each restart of loader LOADER_CONTACTS builds the matching cursor
 * loader, whose result onLoadFinished hands to that adapter. In filtered mode a bottom bar offers
 * group SMS and email. Those tasks read the contact ids and numbers that getContactId caches from
 * the latest cursor.
 */
package com.lenovo.ideafriend.contacts.group;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.StaticUtility;
import com.lenovo.ideafriend.contacts.ContactsUtils;
import com.lenovo.ideafriend.contacts.util.WeakAsyncTask;

import java.util.ArrayList;
import java.util.Iterator;

public class SmartGroupFragment extends Fragment {

    /**
     * Adapter for the location group list, used when mShowSortList is false.
     */
    private SmartGroupAdapter mSmartGroupAdapter;

    /**
     * Sectioned contact adapter, used when mShowSortList is true; created lazily the first time
     * that mode is entered.
     */
    private SmartGroupHeaderAdapter mAdapter;

    private TextView mEmptyView;

    private ListView mListView;

    /**
     * true means contact rows from SmartLocationCursorLoader, false means location groups from
     * SmartLocationGroupCursorLoader; it also decides which adapter onLoadFinished feeds and how
     * item clicks are handled.
     */
    private boolean mShowSortList = false;

    private static int LOADER_CONTACTS = 1;

    private View mListLayout;

    private ViewStub mViewStub;

    /**
     * Location name from the LOCATION_NAME extra; when set, the contact list is restricted to that
     * location, the sort menu item is not inflated and the bottom bar may appear.
     */
    private String mLocations;

    /**
     * Latest loaded cursor, kept so item clicks can read a row when its view carries no lookup Uri
     * tag.
     */
    private Cursor mCursorData;

    /**
     * Contact ids (column 3) of every row in the latest contact-mode cursor, filled by
     * getContactId and turned into the IN clause of getDataFromGroup.
     */
    private ArrayList<Long> mContactIdList = new ArrayList<Long>();

    /**
     * Phone numbers (column 2) in the same row order, joined by SendGroupSmsTask.
     */
    private ArrayList<String> mNumberList = new ArrayList<String>();

    /**
     * Inflated from mViewStub on the first nonempty filtered load and null until then, so it also
     * marks whether the stub has been inflated.
     */
    private LinearLayout mBottomBar;

    private LinearLayout mSMSButton;

    private LinearLayout mEmailButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Without this call the fragment's menu callbacks below are never invoked.
        setHasOptionsMenu(true);
        return inflateAndSetupView(inflater, container, savedInstanceState, R.layout.contact_selector_fragment);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The sort toggle is offered only in the unfiltered view; a location-filtered screen
        // always stays in contact mode.
        if (mLocations == null) {
            inflater.inflate(R.menu.contact_sortey_type_filter_actions,
                    menu);

            MenuItem item = menu.findItem(R.id.action_sortey_type);
            if (mShowSortList) {
                item.setTitle(R.string.sorty_location);
            } else {
                item.setTitle(R.string.sorty_type);
            }
        }

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Repeats the title choice each time the menu is prepared, so the title follows
        // mShowSortList after a toggle.
        if (mLocations == null) {
            MenuItem item = menu.findItem(R.id.action_sortey_type);
            if (mShowSortList) {
                item.setTitle(R.string.sorty_location);
            } else {
                item.setTitle(R.string.sorty_type);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
            case R.id.action_sortey_type:
                mShowSortList = mShowSortList ? false : true;

                // save the last sort type to preferences
                SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(
                        getActivity()).edit();
                // Stores 1 for contact mode and 2 for group mode, the same codes onCreate accepts
                // through getSmartLocationType; the value is also mirrored into the static field
                // below.
                edit.putInt("SMART_LOCATION_GROUP_SORTY_TYPE", mShowSortList ? 1 : 2);
                edit.apply();
                ContactsUtils.mShowSmartLocationGroupType = mShowSortList ? 1 : 2;

                if (mShowSortList) {
                    if (mAdapter == null) {
                        mAdapter = new SmartGroupHeaderAdapter(getActivity());
                    }
                    // Clearing the cursor before attaching keeps the adapter from showing rows of
                    // a previous load until the new loader delivers.
                    mAdapter.changeCursor(null);
                    mListView.setAdapter(mAdapter);
                } else {
                    if (mSmartGroupAdapter == null) {
                        mSmartGroupAdapter = new SmartGroupAdapter(getActivity());
                    }
                    mSmartGroupAdapter.changeCursor(null);
                    mListView.setAdapter(mSmartGroupAdapter);
                }
                // restartLoader discards the existing loader, so onCreateLoader runs again and
                // builds the loader class for the new mode.
                getLoaderManager().restartLoader(LOADER_CONTACTS, null,
                        mContactTileLoaderListener);
                break;

            default:
                // Returning false lets other handlers process items this fragment does not own.
                return false;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The mode comes from the host activity's intent: a LOCATION_NAME extra forces contact
        // mode; otherwise SORTY_TYPE 1 means contacts, any other nonzero value means groups, and 0
        // or absent falls back to getSmartLocationType, where 1 again means contacts. Example:
        // SORTY_TYPE 2 with no location gives the group list. A null intent leaves group mode.
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            int type = intent.getIntExtra("SORTY_TYPE", 0);
            mLocations = intent.getStringExtra("LOCATION_NAME");

            if (mLocations != null) {
                mShowSortList = true;
            } else {
                if (type == 0) {
                    mShowSortList = ContactsUtils.getSmartLocationType() == 1 ? true : false;
                } else {
                    mShowSortList = type == 1 ? true : false;
                }
            }
        }

    }

    /**
     * Inflates resourceId and wires the list; the adapter chosen here must match mShowSortList
     * because onLoadFinished feeds mAdapter or mSmartGroupAdapter by that flag. It runs from
     * onCreateView, after onCreate has set the mode.
     */
    protected View inflateAndSetupView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState, int resourceId) {
        mListLayout = inflater.inflate(resourceId, container, false);

        // The stub holds the bottom bar and is inflated only in onLoadFinished.
        mViewStub = (ViewStub)(mListLayout.findViewById(R.id.stub_import_export));
        mEmptyView = (TextView) mListLayout.findViewById(R.id.contact_tile_list_empty);
        mListView = (ListView) mListLayout.findViewById(R.id.contact_tile_list);
        mListView.setItemsCanFocus(true);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // In contact mode each row is tagged with a lookup Uri by SmartGroupHeaderAdapter.
                // If the tag is missing, the contact is taken from mCursorData at the clicked
                // position, using column 7 as the lookup key and column 3 as the contact id.
                if (mShowSortList) {
                    Uri tag = (Uri)view.getTag();
                    if (tag != null) {
                        Intent viewContactIntent = new Intent(Intent.ACTION_VIEW, tag);
                        StaticUtility.setActivityIntentInternalComponent(getActivity(), viewContactIntent);
                        startActivity(viewContactIntent);
                    } else if ((mCursorData != null) && mCursorData.moveToPosition(position)) {
                        String lookupKey = mCursorData.getString(7);
                        long contentId = mCursorData.getLong(3);
                        Uri lookupUri = ContactsContract.Contacts.getLookupUri(contentId, lookupKey);
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW,
                                lookupUri);
                        StaticUtility.setActivityIntentInternalComponent(getActivity(), viewIntent);
                        startActivity(viewIntent);
                    }
                } else {
                    // Group mode: a tapped row opens SmartLocationActivity with SORTY_TYPE 1 and
                    // the row's String tag as LOCATION_NAME, the same extras onCreate reads to
                    // enter filtered contact mode.
                    ComponentName componentName = new ComponentName("com.lenovo.ideafriend",
                            "com.lenovo.ideafriend.alias.SmartLocationActivity");
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(componentName);
                    intent.putExtra("SORTY_TYPE", 1);
                    String tag = (String)view.getTag();
                    intent.putExtra("LOCATION_NAME", tag);
                    getActivity().startActivity(intent);
                }

            }
        });
        if (mShowSortList) {
            mAdapter = new SmartGroupHeaderAdapter(getActivity());
            mListView.setAdapter(mAdapter);
        } else {
            mSmartGroupAdapter = new SmartGroupAdapter(getActivity());
            mListView.setAdapter(mSmartGroupAdapter);
        }

        return mListLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Requeries each time the fragment resumes, so the list reflects contact data as of that
        // moment.
        getLoaderManager().restartLoader(LOADER_CONTACTS, null,
                    mContactTileLoaderListener);
    }

    private final LoaderManager.LoaderCallbacks<Cursor> mContactTileLoaderListener =
            new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public CursorLoader onCreateLoader(int id, Bundle args) {
            CursorLoader loader = null;
            if (mShowSortList) {
                String clasue = null;
                if (mLocations != null) {
                    // sqlEscapeString wraps the name in single quotes and doubles embedded quotes,
                    // so St. John's becomes 'St. John''s' in the clause; with no location the
                    // clause stays null and all rows load.
                    clasue = "vds_locations = " + DatabaseUtils.sqlEscapeString(mLocations);
                }
                loader = new SmartLocationCursorLoader(
                    SmartGroupFragment.this.getActivity(),  clasue);
            } else {
                loader = new SmartLocationGroupCursorLoader(
                        SmartGroupFragment.this.getActivity());
            }

            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            Log.i("SmartGroupFragment", "finised loading");
            if (data != null) {
                Log.i("SmartGroupFragment", "finised loadingtt" + data.getCount());
            }

            if (mShowSortList) {
                // The bottom bar appears only for a location-filtered list with at least one row;
                // an empty or unfiltered load hides it if it already exists.
                if ((mLocations != null) && (data != null) && (data.getCount() > 0)) {
                    // A ViewStub can be inflated once, so this null check guards the inflation and
                    // the listeners are attached only on that first pass.
                    if (mBottomBar == null) {
                        mViewStub.inflate();

                        mBottomBar = (LinearLayout)mListLayout.findViewById(R.id.bottom_bar_xy);
                        mSMSButton = (LinearLayout)mListLayout.findViewById(R.id.group_send_message);
                        mEmailButton = (LinearLayout)mListLayout.findViewById(R.id.group_send_email);
                        mSMSButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                new SendGroupSmsTask(getActivity()).execute(mLocations);
                            }
                        });
                        mEmailButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                new SendGroupEmailTask(getActivity()).execute(mLocations);
                            }
                        });
                    }
                    mBottomBar.setVisibility(View.VISIBLE);

                } else {
                    if (mBottomBar != null) {
                        mBottomBar.setVisibility(View.GONE);
                    }

                }
                mAdapter.changeCursor(data);
                // Recaches ids and numbers so the send tasks work on the rows now displayed.
                getContactId(data);
            } else {
                mSmartGroupAdapter.changeCursor(data);
            }

            // The text is set on every load; the ListView shows the empty view whenever the
            // adapter has no rows.
            mEmptyView.setText(getEmptyStateText());
            mListView.setEmptyView(mEmptyView);
            // Stored after the adapters are updated; the click fallback reads columns 3 and 7 from
            // it.
            mCursorData = data;
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    private String getEmptyStateText() {
        return getString(R.string.tab_hide_listFrg_empty);
    }

    /**
     * Rebuilds both caches from scratch; a null or closed cursor leaves them empty, which makes
     * the send tasks report no recipients. Moving to -1 first makes the loop start at row 0
     * wherever the adapters left the cursor.
     */
    private void getContactId(Cursor data) {
        mContactIdList.clear();
        mNumberList.clear();

        if ((data == null) || data.isClosed()) {
            return;
        }
        data.moveToPosition(-1);
        while (data.moveToNext()) {
            Long contactId = data.getLong(3);
            String s = data.getString(2);
            mContactIdList.add(contactId);
            mNumberList.add(s);
        }
    }

    /**
     * Builds the recipient list off the UI thread through getDataFromGroup with isEmail true, then
     * opens a mailto SENDTO intent on the UI thread.
     */
    private class SendGroupEmailTask extends WeakAsyncTask<String, Void, String, Activity> {

        public SendGroupEmailTask(Activity target) {
            super(target);
        }

        @Override
        protected String doInBackground(Activity target, String... args) {
            return getDataFromGroup(target, true);
        }

        @Override
        protected void onPostExecute(Activity target, String address) {
            try {
                Uri uri;
                if ((address != null) && (address.length() > 0)) {
                    // All comma-separated addresses go into the single mailto Uri, so one message
                    // is addressed to every contact found.
                    uri = Uri.fromParts("mailto", address, null);
                } else {
                    uri = null;
                }

                // An empty result means no cached contact has an email row; the user gets a toast
                // instead of a compose screen.
                if ((address == null) || (address.length() == 0)) {
                    Toast.makeText(target, R.string.noEmailContact, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                StaticUtility.setActivityIntentInternalComponent(getActivity(), intent);
                startActivity(intent);
            }catch (ActivityNotFoundException e) {
                Log.e("SmartGroupFragment", "No activity found for Eamil");
                Toast.makeText(target, R.string.no_send_email_name, Toast.LENGTH_SHORT).show();
            } catch (Exception localException) {
                Log.e("SmartGroupFragment", "SendGroupEmail error", localException);
            }
        }
    }

    private class SendGroupSmsTask extends WeakAsyncTask<String, Void, String, Activity> {

        public SendGroupSmsTask(Activity target) {
            super(target);
        }

        @Override
        protected String doInBackground(Activity target, String... args) {
            // Joins the cached numbers with commas, e.g. ["111", "222"] gives "111,222"; an empty
            // cache gives "" and onPostExecute then shows the hint toast.
            StringBuilder stringBuilder = new StringBuilder();
            boolean isFirst = true;
            Iterator<String> iterator = mNumberList.iterator();
            while (iterator.hasNext()) {
                String string = iterator.next();
                if (isFirst) {
                    stringBuilder.append(string);
                    isFirst = false;
                } else {
                    stringBuilder.append(",").append(string);
                }
            }
            return stringBuilder.toString();
        }

        @Override
        protected void onPostExecute(Activity target, String address) {
            if ((address == null) || (address.length() == 0)) {
                Toast.makeText(target, R.string.contact_send_message_hint, Toast.LENGTH_SHORT).show();
                return;
            }

            // Only the text before the first ';' is used as the address; when a ';' is present,
            // the second segment is shown as a toast. With no ';', strs holds the whole string.
            String[] strs = address.split(";");
            if (strs.length > 1) {
                Toast.makeText(target, strs[1], Toast.LENGTH_SHORT).show();
            }
            address = strs[0];
            if ((address == null) || (address.length() == 0)) {
                return;
            }

            Intent intent = new Intent(Intent.ACTION_SENDTO);
            // All numbers go into one smsto Uri, so one message is addressed to the whole group.
            intent.setData(Uri.fromParts("smsto", address, null));
            try {
                StaticUtility.setActivityIntentInternalComponent(getActivity(), intent);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(target, getString(R.string.no_send_message_name), Toast.LENGTH_SHORT).show();
                Log.d("SmartGroupFragment", "ActivityNotFoundException for secondaryIntent");
            }
        }
    }

    /**
     * Queries the Data table for one email or phone value per contact in mContactIdList and
     * returns them joined by commas, or "" when the list is empty or the query returns null. The
     * selection reads like contact_id IN (4,9) AND mimetype='...', with the ids written in as
     * numbers.
     */
    public String getDataFromGroup(Context ctx, boolean isEmail) {
        String s = "";

        StringBuilder list = new StringBuilder();
        StringBuilder locationIds = new StringBuilder();
        StringBuilder selection =  new StringBuilder();
        ContentResolver cr = ctx.getContentResolver();
        if (mContactIdList.size() > 0) {
            int i = 0;
            for (i=0; i<mContactIdList.size(); i++) {
                locationIds.append(mContactIdList.get(i)).append(",");
            }
            if (locationIds.length() > 0) {
                // Drops the trailing comma left by the loop, e.g. "4,9," becomes "4,9".
                locationIds.deleteCharAt(locationIds.length() - 1);
                selection.append(Data.CONTACT_ID + " IN (");
                selection.append(locationIds.toString());
                selection.append(")");

                selection.append(" AND ");

                if (isEmail) {
                    selection.append(Data.MIMETYPE + "='" + Email.CONTENT_ITEM_TYPE + "'");
                } else {
                    selection.append(Data.MIMETYPE + "='" + Phone.CONTENT_ITEM_TYPE + "'");
                }

                // Phone.NUMBER and Email.ADDRESS both name the data1 column, so the same
                // projection reads the address for email rows. Sorting by contact id keeps each
                // contact's rows together, which the loop below depends on.
                Cursor cur = cr.query(Data.CONTENT_URI,
                        new String[] {Phone.NUMBER, Phone.TYPE, Data.CONTACT_ID, Phone.IS_PRIMARY}, selection.toString(), null, "contact_id ASC ");
                if (cur != null) {
                    long rawContactId = -1;
                    String pnumber = "";
                    // Keeps one value per contact: the first row, replaced by a later row marked
                    // primary, and appended when the contact id changes or on the last row.
                    // Example: (4,a,0), (4,b,1), (9,c,0) appends b at the switch to 9 and c at the
                    // last row, giving "b,c".
                    while (cur.moveToNext()) {
                        long contactId = cur.getLong(2);
                        cur.getInt(1);
                        String number = cur.getString(0);
                        int primary = cur.getInt(3);

                        // -1 marks that no contact has been seen yet.
                        if (rawContactId == -1) {
                            rawContactId = contactId;
                            pnumber = number;
                        } else if (rawContactId != contactId) {
                            if ((pnumber != null) && (pnumber.length() > 0)) {
                                if (list.length() > 0) {
                                    list.append(",");
                                }
                                list.append(pnumber);
                            }
                            rawContactId = contactId;
                            pnumber = number;
                        } else {
                            if (primary == 1) {
                                rawContactId = contactId;
                                pnumber = number;
                            }
                        }

                        if (cur.isLast()) {
                            if ((pnumber != null) && (pnumber.length() > 0)) {
                                if (list.length() > 0) {
                                    list.append(",");
                                }
                                list.append(pnumber);
                            }
                        }
                    }
                    cur.close();
                }
                s = list.toString();
            }
        }

        return s;
    }
}
