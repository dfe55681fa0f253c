/*
 * Builds an in-memory cursor of the device's accounts and binds its rows into the group list's
 * item layout. loadAccounts makes that cursor and runs one RawContacts query per account to count
 * its contacts. The adapter starts with no cursor and shows rows once one is given to it. bindView
 * reuses GroupBrowseListAdapter's view cache but hides the parts used for real groups.
 */
package com.lenovo.ideafriend.contacts.group;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.ContactsContract.RawContacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.model.AccountTypeManager;
import com.lenovo.ideafriend.contacts.model.AccountWithDataSet;

import java.util.List;

/**
 * The accounts of the group list, each as a "group" of all its contacts. The cursor has
 * {@link #COLUMNS}: 0 id, 1 account name, 2 account type, 3 account type's label,
 * 4 number of contacts, 5 data set.
 */
public class GroupAccountBroswerListAdapter extends CursorAdapter {
    public static final String[] COLUMNS = new String[] {
        "_id", RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE, "account_label",
        "contact_count", RawContacts.DATA_SET,
    };

    private final LayoutInflater mLayoutInflater;

    public GroupAccountBroswerListAdapter(Context context) {
        super(context, null, 0);
        mLayoutInflater = LayoutInflater.from(context);
    }

    /** One row per account of the device, with the number of contacts it holds. */
    public static Cursor loadAccounts(Context context) {
        final AccountTypeManager accountTypes = AccountTypeManager.getInstance(context);
        final List<AccountWithDataSet> accounts = accountTypes.getAccounts(false);
        final MatrixCursor cursor = new MatrixCursor(COLUMNS);
        // The _id column is only the row's position, 0, 1, 2 and so on, in the order getAccounts
        // returns the accounts.
        long id = 0;
        for (AccountWithDataSet account : accounts) {
            int count = 0;
            // Deleted raw contacts are left out, and the data set is not part of the selection.
            final Cursor c = context.getContentResolver().query(RawContacts.CONTENT_URI,
                    new String[] { RawContacts.CONTACT_ID },
                    RawContacts.ACCOUNT_NAME + "=? AND " + RawContacts.ACCOUNT_TYPE + "=? AND "
                            + RawContacts.DELETED + "=0",
                    new String[] { account.name, account.type }, null);
            if (c != null) {
                // Contacts are counted, not raw contacts: raw contacts with contact ids 3, 3 and 7
                // give a count of 2.
                final java.util.HashSet<Long> contactIds = new java.util.HashSet<Long>();
                while (c.moveToNext()) {
                    contactIds.add(c.getLong(0));
                }
                c.close();
                count = contactIds.size();
            }
            cursor.addRow(new Object[] { id++, account.name, account.type,
                    String.valueOf(accountTypes.getAccountType(account.type, account.dataSet)
                            .getDisplayLabel(context)),
                    count, account.dataSet });
        }
        return cursor;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = mLayoutInflater.inflate(R.layout.group_browse_list_item, parent, false);
        view.setTag(new GroupBrowseListAdapter.GroupListItemViewCache(view));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final GroupBrowseListAdapter.GroupListItemViewCache viewCache =
                (GroupBrowseListAdapter.GroupListItemViewCache) view.getTag();
        // Account rows have no account header and no group photo, so those parts of the shared
        // item layout are hidden.
        viewCache.accountHeader.setVisibility(View.GONE);
        viewCache.accountHeaderExtraTopPadding.setVisibility(View.GONE);
        // Only the first row has no divider above it.
        viewCache.divider.setVisibility(cursor.getPosition() == 0 ? View.GONE : View.VISIBLE);
        viewCache.groupPhotoView.setVisibility(View.GONE);
        viewCache.groupTitle.setText(cursor.getString(1));
        final int count = cursor.getInt(4);
        // The second line shows the account type's label, two spaces, and then the plural count of
        // contacts.
        viewCache.groupMemberCount.setText(cursor.getString(3) + "  "
                + context.getResources().getQuantityString(
                        R.plurals.group_list_num_contacts_in_group, count, count));
    }
}
