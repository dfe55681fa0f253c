/*
 * Narrows the picker's contact list to the contacts a group may still take. onCreate reads the
 * account, the excluded ids and the no-group flag from the intent argument. createSelection then
 * queries the content resolver for the account's raw contacts and for existing group memberships,
 * and builds a WHERE clause on contact ids from the results. createSelectionArgs returns what the
 * last createSelection call stored, so the two must run in that order.
 */
package com.lenovo.ideafriend.contacts.list;

import android.accounts.Account;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The contacts that may be added to a group (ContactListMultiChoiceActivityForGroup): the
 * argument "intent" tells which: extras fromaccount (only the contacts of that account), except
 * (contact ids, joined by commas, that are left out: those already in the group) and
 * NoGroupContact (only the contacts in no group).
 */
public class MultiContactsDuplicationFragment extends MultiContactsPickerBaseFragment {
    private Account mFromAccount;
    /**
     * Holds ids as trimmed decimal strings. queryContactIds writes ids with String.valueOf, so
     * both sides compare in the same form.
     */
    private final HashSet<String> mExcept = new HashSet<String>();
    private boolean mNoGroupContact;
    private android.content.ContentResolver mResolver;
    /** The values of createSelection's placeholders, in order. */
    private String[] mSelectionArgs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResolver = getActivity().getContentResolver();
        final Bundle args = getArguments();
        final Intent intent = args == null ? null : (Intent) args.getParcelable("intent");
        if (intent != null) {
            mFromAccount = intent.getParcelableExtra("fromaccount");
            final String except = intent.getStringExtra("except");
            if (!TextUtils.isEmpty(except)) {
                for (String id : except.split(",")) {
                    // isDigitsOnly is true for an empty string, hence the length check. Example:
                    // 12, 7,,x gives the set {12, 7}.
                    if (TextUtils.isDigitsOnly(id.trim()) && id.trim().length() > 0) {
                        mExcept.add(id.trim());
                    }
                }
            }
            mNoGroupContact = intent.getBooleanExtra("NoGroupContact", false);
        }
    }

    /** Runs on the loader's thread: the ids of the contacts the list may show. */
    @Override
    protected String createSelection() {
        HashSet<String> ids = null;
        // Without an account no id query runs and ids stays null, which leads to the NOT IN branch
        // below.
        if (mFromAccount != null) {
            ids = queryContactIds(RawContacts.CONTENT_URI, RawContacts.CONTACT_ID,
                    RawContacts.ACCOUNT_NAME + "=? AND " + RawContacts.ACCOUNT_TYPE + "=? AND "
                            + RawContacts.DELETED + "=0",
                    new String[] { mFromAccount.name, mFromAccount.type });
        }
        final StringBuilder selection = new StringBuilder();
        final ArrayList<String> args = new ArrayList<String>();
        if (ids != null) {
            // Example: account contacts {3, 5, 8} with except {5} give _id IN ('3','8').
            ids.removeAll(mExcept);
            selection.append(Contacts._ID).append(" IN (").append(placeholders(ids, args))
                    .append(")");
        } else if (!mExcept.isEmpty()) {
            selection.append(Contacts._ID).append(" NOT IN (")
                    .append(placeholders(mExcept, args)).append(")");
        }
        // Leaves out every contact that has any group-membership row; when no contact is in a
        // group, no clause is added. With no account, no exclusions and no flag, the selection is
        // null and every contact is listed.
        if (mNoGroupContact) {
            final HashSet<String> grouped = queryContactIds(Data.CONTENT_URI, Data.CONTACT_ID,
                    Data.MIMETYPE + "=?", new String[] { GroupMembership.CONTENT_ITEM_TYPE });
            if (!grouped.isEmpty()) {
                selection.append(selection.length() == 0 ? "" : " AND ").append(Contacts._ID)
                        .append(" NOT IN (").append(placeholders(grouped, args)).append(")");
            }
        }
        // createSelectionArgs returns this field, so it reflects only the latest createSelection
        // run and is null before the first one.
        mSelectionArgs = args.toArray(new String[args.size()]);
        return selection.length() == 0 ? null : selection.toString();
    }

    @Override
    protected String[] createSelectionArgs() {
        return mSelectionArgs;
    }

    /** The ids, each as a quoted literal, joined by commas. */
    private static String placeholders(HashSet<String> ids, ArrayList<String> args) {
        // DatabaseUtils.appendEscapedSQLString wraps each id in single quotes and doubles any
        // quote inside it. The list order follows the HashSet's iteration, which does not affect
        // an IN test.
        final StringBuilder list = new StringBuilder();
        for (String id : ids) {
            if (list.length() > 0) {
                list.append(',');
            }
            DatabaseUtils.appendEscapedSQLString(list, id);
        }
        return list.toString();
    }

    private HashSet<String> queryContactIds(android.net.Uri uri, String column, String selection,
            String[] args) {
        final HashSet<String> ids = new HashSet<String>();
        // A null cursor gives an empty set. Each id is read as a long and written back as a
        // decimal string.
        final Cursor c = mResolver.query(uri, new String[] { column },
                selection, args, null);
        if (c != null) {
            while (c.moveToNext()) {
                ids.add(String.valueOf(c.getLong(0)));
            }
            c.close();
        }
        return ids;
    }
}
