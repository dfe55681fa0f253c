/*
 * Describes which contacts a list shows as an immutable value made of a filter type plus an
 * optional account type, account name and data set, and moves that value between
 * SharedPreferences, a Parcel and comparisons. restoreDefaultPreferences and storeToPreferences
 * share the same four keys. storeToPreferences with null writes the default type, which
 * restoreDefaultPreferences turns back into the all-accounts filter. writeToParcel and CREATOR
 * must keep the same field order: type, account name, account type, data set.
 */
package com.lenovo.ideafriend.contacts.list;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Which contacts the list shows: all accounts, one account, several accounts, the custom
 * selection, starred only, with phone numbers only, or a single contact.
 */
public final class ContactListFilter implements Comparable<ContactListFilter>, Parcelable {
    /**
     * Marks that no filter is stored; restoreDefaultPreferences maps it to
     * FILTER_TYPE_ALL_ACCOUNTS instead of returning it.
     */
    public static final int FILTER_TYPE_DEFAULT = -1;
    public static final int FILTER_TYPE_ALL_ACCOUNTS = -2;
    public static final int FILTER_TYPE_CUSTOM = -3;
    public static final int FILTER_TYPE_STARRED = -4;
    public static final int FILTER_TYPE_WITH_PHONE_NUMBERS_ONLY = -5;
    public static final int FILTER_TYPE_SINGLE_CONTACT = -6;
    /** Several accounts: accountType and accountName hold comma-separated parallel lists. */
    public static final int FILTER_TYPE_MULTI_ACCOUNTS = -7;
    /**
     * The only non-negative type, since the others run from -1 to -7, so the type difference in
     * compareTo stays small and cannot overflow.
     */
    public static final int FILTER_TYPE_ACCOUNT = 0;

    /**
     * All four keys are written together by storeToPreferences and read together by
     * restoreDefaultPreferences.
     */
    private static final String KEY_FILTER_TYPE = "filter.type";
    private static final String KEY_ACCOUNT_NAME = "filter.accountName";
    private static final String KEY_ACCOUNT_TYPE = "filter.accountType";
    private static final String KEY_DATA_SET = "filter.dataSet";

    public final int filterType;
    public final String accountType;
    public final String accountName;
    public final String dataSet;

    public ContactListFilter(int filterType, String accountType, String accountName,
            String dataSet) {
        this.filterType = filterType;
        this.accountType = accountType;
        this.accountName = accountName;
        this.dataSet = dataSet;
    }

    public static ContactListFilter createFilterWithType(int filterType) {
        return new ContactListFilter(filterType, null, null, null);
    }

    public static ContactListFilter createAccountFilter(String accountType, String accountName,
            String dataSet) {
        return new ContactListFilter(FILTER_TYPE_ACCOUNT, accountType, accountName, dataSet);
    }

    /** The filter stored in the preferences; all accounts when none is stored. */
    public static ContactListFilter restoreDefaultPreferences(SharedPreferences prefs) {
        // A missing key reads as FILTER_TYPE_DEFAULT, so a fresh install and a stored null filter
        // end up the same.
        final int filterType = prefs.getInt(KEY_FILTER_TYPE, FILTER_TYPE_DEFAULT);
        if (filterType == FILTER_TYPE_DEFAULT) {
            return createFilterWithType(FILTER_TYPE_ALL_ACCOUNTS);
        }
        // The account fields are restored exactly as stored and may be null for types that do not
        // use them.
        return new ContactListFilter(filterType, prefs.getString(KEY_ACCOUNT_TYPE, null),
                prefs.getString(KEY_ACCOUNT_NAME, null), prefs.getString(KEY_DATA_SET, null));
    }

    public static void storeToPreferences(SharedPreferences prefs, ContactListFilter filter) {
        // A single-contact filter is never persisted, so the previously stored filter stays in the
        // preferences.
        if (filter != null && filter.filterType == FILTER_TYPE_SINGLE_CONTACT) {
            return;
        }
        // A null filter writes FILTER_TYPE_DEFAULT and null account fields, which restores as all
        // accounts; apply() commits the edit asynchronously.
        prefs.edit()
                .putInt(KEY_FILTER_TYPE, filter == null ? FILTER_TYPE_DEFAULT : filter.filterType)
                .putString(KEY_ACCOUNT_NAME, filter == null ? null : filter.accountName)
                .putString(KEY_ACCOUNT_TYPE, filter == null ? null : filter.accountType)
                .putString(KEY_DATA_SET, filter == null ? null : filter.dataSet)
                .apply();
    }

    @Override
    public int compareTo(ContactListFilter another) {
        // Orders by account name, then account type, then filter type; dataSet plays no part in
        // the order.
        int res = compare(accountName, another.accountName);
        if (res != 0) return res;
        res = compare(accountType, another.accountType);
        if (res != 0) return res;
        return filterType - another.filterType;
    }

    private static int compare(String a, String b) {
        // Nulls sort before any string, e.g. compare(null, "a") is -1 and compare(null, null) is
        // 0.
        if (a == null) return b == null ? 0 : -1;
        if (b == null) return 1;
        return a.compareTo(b);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ContactListFilter)) {
            return false;
        }
        final ContactListFilter o = (ContactListFilter) other;
        // TextUtils.equals treats two nulls as equal, so filters without account fields compare by
        // type alone.
        return filterType == o.filterType && TextUtils.equals(accountName, o.accountName)
                && TextUtils.equals(accountType, o.accountType)
                && TextUtils.equals(dataSet, o.dataSet);
    }

    @Override
    public int hashCode() {
        // Each non-null field is folded in with factor 31 and null fields are skipped, so filters
        // that are equal give the same hash.
        int code = filterType;
        if (accountType != null) code = code * 31 + accountType.hashCode();
        if (accountName != null) code = code * 31 + accountName.hashCode();
        if (dataSet != null) code = code * 31 + dataSet.hashCode();
        return code;
    }

    @Override
    public String toString() {
        return "[filter type: " + filterType + " " + accountType + " " + accountName + " "
                + dataSet + "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The account name is written before the account type, matching createFromParcel's read
        // order.
        dest.writeInt(filterType);
        dest.writeString(accountName);
        dest.writeString(accountType);
        dest.writeString(dataSet);
    }

    public static final Parcelable.Creator<ContactListFilter> CREATOR =
            new Parcelable.Creator<ContactListFilter>() {
        @Override
        public ContactListFilter createFromParcel(Parcel source) {
            // Reads in write order, then hands the type before the name to the constructor, whose
            // parameter order differs from the parcel order.
            int filterType = source.readInt();
            String accountName = source.readString();
            String accountType = source.readString();
            String dataSet = source.readString();
            return new ContactListFilter(filterType, accountType, accountName, dataSet);
        }

        @Override
        public ContactListFilter[] newArray(int size) {
            return new ContactListFilter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
