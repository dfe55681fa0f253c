/*
 * Adds a data set to the platform Account and takes it into equality, hashing and the raw contact
 * query in hasData.
 */
package com.lenovo.ideafriend.contacts.model;

import android.accounts.Account;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

/**
 * An account (name and type) with the data set its raw contacts carry.
 */
public class AccountWithDataSet extends Account {
    public final String dataSet;

    public AccountWithDataSet(String name, String type, String dataSet) {
        super(name, type);
        this.dataSet = dataSet;
    }

    public AccountTypeWithDataSet getAccountTypeWithDataSet() {
        return AccountTypeWithDataSet.get(type, dataSet);
    }

    /**
     * Whether any raw contact of this account exists.
     */
    public boolean hasData(Context context) {
        final StringBuilder selection = new StringBuilder(RawContacts.ACCOUNT_NAME + "=? AND "
                + RawContacts.ACCOUNT_TYPE + "=? AND " + RawContacts.DELETED + "=0");
        final String[] args;
        // An empty or null data set matches only rows whose data set is NULL, so raw contacts of
        // the same account that carry a data set are not counted.
        if (TextUtils.isEmpty(dataSet)) {
            selection.append(" AND " + RawContacts.DATA_SET + " IS NULL");
            args = new String[] { name, type };
        } else {
            selection.append(" AND " + RawContacts.DATA_SET + "=?");
            args = new String[] { name, type, dataSet };
        }
        final Cursor c = context.getContentResolver().query(RawContacts.CONTENT_URI,
                new String[] { RawContacts._ID }, selection.toString(), args, null);
        // A query that returns no cursor counts as no data.
        if (c == null) return false;
        try {
            // One row is enough; moveToFirst is false on an empty result.
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    @Override
    public boolean equals(Object o) {
        // Account.equals compares name and type. Unlike AccountTypeWithDataSet, an empty data set
        // and a null one are not equal here, because nothing normalises them.
        return (o instanceof AccountWithDataSet) && super.equals(o)
                && TextUtils.equals(((AccountWithDataSet) o).dataSet, dataSet);
    }

    @Override
    public int hashCode() {
        // Mixes the data set into Account's hash, so accounts equal under equals hash alike.
        return 31 * super.hashCode() + (dataSet == null ? 0 : dataSet.hashCode());
    }

    @Override
    public String toString() {
        return "AccountWithDataSet {name=" + name + ", type=" + type + ", dataSet=" + dataSet + "}";
    }
}
