/*
 * Normalises empty strings to null when it is built, so "" and null name the same key and equals
 * and hashCode agree on it.
 */
package com.lenovo.ideafriend.contacts.model;

import android.text.TextUtils;

/**
 * An account type together with the data set that narrows it; the key under which
 * {@link AccountTypeManager} keeps its account types.
 */
public class AccountTypeWithDataSet {
    public final String accountType;
    public final String dataSet;

    private AccountTypeWithDataSet(String accountType, String dataSet) {
        // E.g. get("", null) equals get(null, null) and lands in the same map entry.
        this.accountType = TextUtils.isEmpty(accountType) ? null : accountType;
        this.dataSet = TextUtils.isEmpty(dataSet) ? null : dataSet;
    }

    public static AccountTypeWithDataSet get(String accountType, String dataSet) {
        return new AccountTypeWithDataSet(accountType, dataSet);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AccountTypeWithDataSet)) return false;
        AccountTypeWithDataSet other = (AccountTypeWithDataSet) o;
        return TextUtils.equals(accountType, other.accountType)
                && TextUtils.equals(dataSet, other.dataSet);
    }

    @Override
    public int hashCode() {
        // A null part hashes as 0, matching TextUtils.equals, which treats two nulls as equal.
        return (accountType == null ? 0 : accountType.hashCode())
                ^ (dataSet == null ? 0 : dataSet.hashCode());
    }

    @Override
    public String toString() {
        return "[" + accountType + "/" + dataSet + "]";
    }
}
