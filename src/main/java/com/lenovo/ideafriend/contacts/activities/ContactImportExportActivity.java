/*
 * Drives a two-step pick of where contacts come from and where they go, held in mSource: null
 * means the source list is shown, non-null means the destination list is shown. showSources and
 * showDestinations build a list of accounts and hand it to showItems, which keeps mItems and the
 * adapter rows in the same order so a tapped position maps back to its account. onAccountPicked
 * either records the source or, on the second tap, starts the import or export screen or a copy
 * job. The copy job goes to MultiChoiceService through CopyRequestConnection, and onDestroy
 * unbinds it.
 */
package com.lenovo.ideafriend.contacts.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;
import com.lenovo.ideafriend.contacts.list.service.MultiChoiceHandlerListener;
import com.lenovo.ideafriend.contacts.list.service.MultiChoiceRequest;
import com.lenovo.ideafriend.contacts.list.service.MultiChoiceService;
import com.lenovo.ideafriend.contacts.model.AccountType;
import com.lenovo.ideafriend.contacts.model.AccountTypeManager;
import com.lenovo.ideafriend.contacts.model.AccountWithDataSet;
import com.lenovo.ideafriend.utils.StaticUtility1;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies contacts from a source to a destination the user picks in two steps: the accounts of
 * the device (phone, SIM cards) and the storage (vCard files). Extras: import_export (true: any
 * source; false: the storage is the source, an import from file), sign_item with lookup_uri
 * (copy that one contact; its account is the source).
 * Storage to account starts the vCard import, account to storage the vCard export, account to
 * account the copy job of MultiChoiceService.
 */
public class ContactImportExportActivity extends LenovoReaperActivity {
    /**
     * Marker type of the storage pseudo-account. isStorage compares only this type, and the
     * pseudo-account's dataSet carries a directory path rather than a real data set.
     */
    private static final String STORAGE_ACCOUNT_TYPE = "_STORAGE_ACCOUNT";

    private ListView mListView;
    private ArrayAdapter<String> mAdapter;
    /**
     * Index-aligned with the rows of mAdapter. Only showItems refills the two lists, and it
     * refills both together.
     */
    private final List<AccountWithDataSet> mItems = new ArrayList<AccountWithDataSet>();
    /** The source picked (the first step), null while it is being picked. */
    private AccountWithDataSet mSource;
    /** The one contact to copy (sign_item), or null for all of the source's. */
    private Uri mSingleContactUri;
    /**
     * Non-null only once a copy has been handed to the service; onDestroy unbinds it through the
     * application context it was bound with.
     */
    private CopyRequestConnection mConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the service reports it is busy for this code, the screen shows a toast and closes
        // before any view is built.
        if (MultiChoiceService.isProcessing(2)) {
            Toast.makeText(this, R.string.contact_delete_all_tips, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mListView = new ListView(this);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mItems directly, which is valid because showItems adds rows
                // in the same order as items.
                onAccountPicked(mItems.get(position));
            }
        });
        setContentView(mListView);

        final Intent intent = getIntent();
        // sign_item is checked first, so it wins over import_export. The source becomes the
        // contact's own account; finishing on null covers a missing URI, a contact that is gone,
        // or a first raw contact with no account name.
        if (intent.getBooleanExtra("sign_item", false)) {
            mSingleContactUri = intent.getParcelableExtra("lookup_uri");
            mSource = getAccountOfContact(mSingleContactUri);
            if (mSource == null) {
                finish();
                return;
            }
            showDestinations();
        } else if (!intent.getBooleanExtra("import_export", true)) {
            mSource = getStorage();
            showDestinations();
        } else {
            showSources();
        }
    }

    @Override
    protected void onDestroy() {
        if (mConnection != null) {
            getApplicationContext().unbindService(mConnection);
            mConnection = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back from the second step goes back to the first, unless the source was given.
        final Intent intent = getIntent();
        // Returns to the source list only when that list was the first step, that is, when
        // onCreate took the showSources branch and a source has since been picked.
        if (mSource != null && !intent.getBooleanExtra("sign_item", false)
                && intent.getBooleanExtra("import_export", true)) {
            mSource = null;
            showSources();
        } else {
            super.onBackPressed();
        }
    }

    private AccountWithDataSet getStorage() {
        // The name is the label shown in the list. The dataSet holds the external storage path,
        // which the export later passes on as dest_path.
        return new AccountWithDataSet(getString(R.string.contact_import_export_storage),
                STORAGE_ACCOUNT_TYPE, Environment.getExternalStorageDirectory().getPath());
    }

    private static boolean isStorage(AccountWithDataSet account) {
        return STORAGE_ACCOUNT_TYPE.equals(account.type);
    }

    private void showSources() {
        getIdeafriendBaseInterface().setActionBarTitle(R.string.contact_import_export_copy_from);
        // The manager's list is copied into a new ArrayList, so appending the storage entry leaves
        // the manager's own list unchanged.
        final List<AccountWithDataSet> items = new ArrayList<AccountWithDataSet>(
                AccountTypeManager.getInstance(this).getAccounts(false));
        items.add(getStorage());
        showItems(items);
    }

    private void showDestinations() {
        getIdeafriendBaseInterface().setActionBarTitle(R.string.contact_import_export_copy_to);
        final List<AccountWithDataSet> items = new ArrayList<AccountWithDataSet>();
        for (AccountWithDataSet account : AccountTypeManager.getInstance(this).getAccounts(true)) {
            // The source is left out by equals, and storage is appended only for a non-storage
            // source, so neither account to itself nor storage to storage can be offered.
            if (!account.equals(mSource)) {
                items.add(account);
            }
        }
        if (!isStorage(mSource)) {
            items.add(getStorage());
        }
        showItems(items);
    }

    private void showItems(List<AccountWithDataSet> items) {
        mItems.clear();
        mItems.addAll(items);
        mAdapter.clear();
        final AccountTypeManager accountTypes = AccountTypeManager.getInstance(this);
        for (AccountWithDataSet account : items) {
            // A storage row shows only its label. Any other row shows the account type's display
            // label and the account name on two lines.
            if (isStorage(account)) {
                mAdapter.add(account.name);
            } else {
                final AccountType type = accountTypes.getAccountType(account.type,
                        account.dataSet);
                mAdapter.add(type.getDisplayLabel(this) + "\n" + account.name);
            }
        }
    }

    private void onAccountPicked(AccountWithDataSet account) {
        // The first tap only records the source and swaps the list; nothing is copied until the
        // second tap.
        if (mSource == null) {
            mSource = account;
            showDestinations();
            return;
        }
        // Storage as the source hands off to the vCard import screen, passing the picked
        // destination account as extras, and this screen then closes.
        if (isStorage(mSource)) {
            final Intent intent = new Intent();
            intent.setClassName(this,
                    "com.lenovo.ideafriend.contacts.vcard.ImportVCardMultiSeleteActivity");
            intent.putExtra("account_name", account.name);
            intent.putExtra("account_type", account.type);
            intent.putExtra("data_set", account.dataSet);
            intent.putExtra("set_result", false);
            StaticUtility1.setActivityIntentInternalComponent(this, intent);
            startActivity(intent);
            finish();
            return;
        }
        final List<MultiChoiceRequest> requests = getSourceContactsRequest();
        // On an empty request list the screen stays open on the destination step, so another
        // destination can be tried.
        if (requests.isEmpty()) {
            Toast.makeText(this, R.string.contact_import_export_no_contacts, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        if (isStorage(account)) {
            // Builds an id list for the export screen. For example, requests for contacts 4, 9 and
            // 12 give "_id IN (4,9,12)".
            final StringBuilder selection = new StringBuilder(Contacts._ID + " IN (");
            for (int i = 0; i < requests.size(); i++) {
                selection.append(i == 0 ? "" : ",").append(requests.get(i).mContactId);
            }
            selection.append(")");
            final Intent intent = new Intent();
            intent.setClassName(this, "com.lenovo.ideafriend.contacts.vcard.ExportVCardActivity");
            intent.putExtra("exportselection", selection.toString());
            // For the storage entry, dataSet is the storage path set in getStorage.
            intent.putExtra("dest_path", account.dataSet);
            StaticUtility1.setActivityIntentInternalComponent(this, intent);
            startActivity(intent);
            finish();
            return;
        }
        Toast.makeText(this, R.string.contact_import_export_copying, Toast.LENGTH_SHORT).show();
        // Keeps the connection so onDestroy can unbind it; the actual hand-off happens in
        // onServiceConnected.
        mConnection = new CopyRequestConnection(requests, mSource, account);
        final Intent service = new Intent(this, MultiChoiceService.class);
        // Started as well as bound, so the copy goes on once this screen is gone.
        getApplicationContext().startService(service);
        getApplicationContext().bindService(service, mConnection, Context.BIND_AUTO_CREATE);
    }

    /** The account of the contact's first raw contact, or null when the contact is gone. */
    private AccountWithDataSet getAccountOfContact(Uri lookupUri) {
        if (lookupUri == null) {
            return null;
        }
        // Resolves the lookup URI to a contact URI whose last path segment is the contact id used
        // in the query below.
        final Uri contactUri = Contacts.lookupContact(getContentResolver(), lookupUri);
        if (contactUri == null) {
            return null;
        }
        AccountWithDataSet account = null;
        final Cursor c = getContentResolver().query(RawContacts.CONTENT_URI,
                new String[] { RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE,
                        RawContacts.DATA_SET },
                RawContacts.CONTACT_ID + "=? AND " + RawContacts.DELETED + "=0",
                new String[] { contactUri.getLastPathSegment() }, RawContacts._ID);
        if (c != null) {
            if (c.moveToFirst() && !TextUtils.isEmpty(c.getString(0))) {
                account = new AccountWithDataSet(c.getString(0), c.getString(1), c.getString(2));
                // The device's own object for the account (a SIM account knows its slot).
                for (AccountWithDataSet known : AccountTypeManager.getInstance(this)
                        .getAccounts(false)) {
                    // Swaps in the manager's equal instance, which carries more than name, type
                    // and data set. There is no break, so the last equal account in the list is
                    // the one kept.
                    if (known.equals(account)) {
                        account = known;
                    }
                }
            }
            c.close();
        }
        return account;
    }

    /** The contacts to copy: the one given, or those with a raw contact in the source. */
    private List<MultiChoiceRequest> getSourceContactsRequest() {
        final List<MultiChoiceRequest> requests = new ArrayList<MultiChoiceRequest>();
        String selection;
        String[] args;
        // With a single contact there is no account filter, and that contact alone is requested.
        if (mSingleContactUri != null) {
            final Uri contactUri = Contacts.lookupContact(getContentResolver(), mSingleContactUri);
            if (contactUri == null) {
                return requests;
            }
            selection = Contacts._ID + "=?";
            args = new String[] { contactUri.getLastPathSegment() };
        } else {
            final List<String> ids = new ArrayList<String>();
            // Matches raw contacts on account name and type only. A contact with several raw
            // contacts in the source adds its id several times, but the IN query on Contacts still
            // returns each contact once.
            final Cursor raw = getContentResolver().query(RawContacts.CONTENT_URI,
                    new String[] { RawContacts.CONTACT_ID },
                    RawContacts.ACCOUNT_NAME + "=? AND " + RawContacts.ACCOUNT_TYPE + "=? AND "
                            + RawContacts.DELETED + "=0",
                    new String[] { mSource.name, mSource.type }, null);
            if (raw != null) {
                while (raw.moveToNext()) {
                    ids.add(String.valueOf(raw.getLong(0)));
                }
                raw.close();
            }
            // The ids are numbers read from the provider, so they go into the selection as is.
            selection = Contacts._ID + " IN (" + TextUtils.join(",", ids) + ")";
            args = null;
        }
        // Gives one request per contact row, carrying its id and display name; the first two
        // constructor arguments are -1 in every request.
        final Cursor c = getContentResolver().query(Contacts.CONTENT_URI,
                new String[] { Contacts._ID, Contacts.DISPLAY_NAME }, selection, args, null);
        if (c != null) {
            while (c.moveToNext()) {
                requests.add(new MultiChoiceRequest(-1, -1, c.getInt(0), c.getString(1)));
            }
            c.close();
        }
        return requests;
    }

    /** Hands the copy job to the service once it is bound, then closes the screen. */
    private class CopyRequestConnection implements ServiceConnection {
        private final List<MultiChoiceRequest> mRequests;
        private final AccountWithDataSet mFrom;
        private final AccountWithDataSet mTo;

        CopyRequestConnection(List<MultiChoiceRequest> requests, AccountWithDataSet from,
                AccountWithDataSet to) {
            mRequests = requests;
            mFrom = from;
            mTo = to;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is cast to the service's own binder class to reach the service. finish
            // then leads to onDestroy, which unbinds, while the earlier startService keeps the
            // service alive for the copy.
            final MultiChoiceService service = ((MultiChoiceService.MyBinder) binder).getService();
            service.handleCopyRequest(mRequests, new MultiChoiceHandlerListener(service), mFrom,
                    mTo);
            finish();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
