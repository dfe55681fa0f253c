/*
 * Holds one process-wide contact list filter, loads it from the default SharedPreferences when the
 * singleton is created, and tells registered listeners when it changes. setContactListFilter
 * replaces the filter only when the new one differs, optionally stores it, and then notifies the
 * listeners. checkFilterValidity replaces an account filter whose account no longer exists with
 * the all-accounts filter. The singleton keeps the application context rather than the caller's.
 */
package com.lenovo.ideafriend.contacts.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.lenovo.ideafriend.contacts.model.AccountTypeManager;
import com.lenovo.ideafriend.contacts.model.AccountWithDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the filter the contact list uses, stores it in the preferences, and tells listeners
 * when it changes.
 */
public class ContactListFilterController {
    /** Told when the filter changes. */
    public interface ContactListFilterListener {
        void onContactListFilterChanged();
    }

    private static ContactListFilterController sInstance;

    private final Context mContext;
    private final List<ContactListFilterListener> mListeners =
            new ArrayList<ContactListFilterListener>();
    private ContactListFilter mFilter;

    /**
     * Synchronized so two racing first calls still create one instance; the application context
     * lives as long as the process.
     */
    public static synchronized ContactListFilterController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ContactListFilterController(context.getApplicationContext());
        }
        return sInstance;
    }

    private ContactListFilterController(Context context) {
        mContext = context;
        mFilter = ContactListFilter.restoreDefaultPreferences(getPrefs());
        // No listener can be registered yet inside the constructor, so this call only corrects the
        // filter and stores it.
        checkFilterValidity(true);
    }

    private SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public void addListener(ContactListFilterListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(ContactListFilterListener listener) {
        mListeners.remove(listener);
    }

    public ContactListFilter getFilter() {
        return mFilter;
    }

    /** Sets the filter, stored for the next start when persistent, and tells the listeners. */
    public void setContactListFilter(ContactListFilter filter, boolean persistent) {
        // A null filter, or one equal to the current filter, is ignored, so nothing is stored and
        // no listener is called.
        if (filter != null && !filter.equals(mFilter)) {
            mFilter = filter;
            if (persistent) {
                ContactListFilter.storeToPreferences(getPrefs(), mFilter);
            }
            notifyContactListFilterChanged();
        }
    }

    private void notifyContactListFilterChanged() {
        // Iterates over a copy, so a listener may add or remove listeners from its callback
        // without a ConcurrentModificationException.
        for (ContactListFilterListener listener
                : new ArrayList<ContactListFilterListener>(mListeners)) {
            listener.onContactListFilterChanged();
        }
    }

    /**
     * Falls back to all accounts when the filter names an account that no longer exists
     * (a removed SIM card, say).
     */
    public void checkFilterValidity(boolean notifyListeners) {
        // Only FILTER_TYPE_ACCOUNT is checked; the multi-account and all other types are left as
        // they are.
        if (mFilter == null || mFilter.filterType != ContactListFilter.FILTER_TYPE_ACCOUNT) {
            return;
        }
        final List<AccountWithDataSet> accounts =
                AccountTypeManager.getInstance(mContext).getAccounts(false);
        boolean exists = false;
        // An account matches only when its name, type and data set all equal the filter's, with
        // two nulls counting as equal.
        for (AccountWithDataSet account : accounts) {
            if (TextUtils.equals(account.name, mFilter.accountName)
                    && TextUtils.equals(account.type, mFilter.accountType)
                    && TextUtils.equals(account.dataSet, mFilter.dataSet)) {
                exists = true;
                break;
            }
        }
        if (!exists) {
            final ContactListFilter filter = ContactListFilter.createFilterWithType(
                    ContactListFilter.FILTER_TYPE_ALL_ACCOUNTS);
            if (notifyListeners) {
                setContactListFilter(filter, true);
            } else {
                // Without notification the fallback is set and stored directly, skipping
                // setContactListFilter's change check and listeners.
                mFilter = filter;
                ContactListFilter.storeToPreferences(getPrefs(), mFilter);
            }
        }
    }
}
