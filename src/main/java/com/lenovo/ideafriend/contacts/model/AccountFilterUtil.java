package com.lenovo.ideafriend.contacts.model;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.ContactsApplication;
import com.lenovo.ideafriend.contacts.list.AccountFilterActivity;
import com.lenovo.ideafriend.contacts.list.ContactListFilter;
import com.lenovo.ideafriend.contacts.list.ContactListFilterController;

/**
 * Starts the account filter screen, takes its result into the filter controller, and writes the
 * filter's title into the list's header.
 */
public class AccountFilterUtil {
    private static final String TAG = "AccountFilterUtil";

    /** The extra of the account filter screen's result that holds the chosen filter. */
    public static final String EXTRA_CONTACT_LIST_FILTER = "contactListFilter";

    /**
     * Sets the title of the filter header (R.id.account_filter_header) from the filter; returns
     * whether a title was set, i.e. whether the header should show.
     */
    public static boolean updateAccountFilterTitleForPeople(View filterContainer,
            ContactListFilter filter, boolean showTitleForAllAccounts, boolean forPhone) {
        // A missing header view or a null filter leaves the header hidden (false).
        final Context context = filterContainer.getContext();
        final TextView headerTextView = (TextView) filterContainer.findViewById(
                R.id.account_filter_header);
        if (filter == null || headerTextView == null) {
            return false;
        }
        switch (filter.filterType) {
            case ContactListFilter.FILTER_TYPE_ALL_ACCOUNTS:
                // "All accounts" has a title only when the caller asks for one; otherwise the
                // header is hidden.
                if (showTitleForAllAccounts) {
                    headerTextView.setText(forPhone ? R.string.list_filter_phones
                            : R.string.list_filter_all_accounts);
                    return true;
                }
                return false;
            case ContactListFilter.FILTER_TYPE_ACCOUNT:
                // The account's name is put into the format string, so the header names the one
                // account shown.
                headerTextView.setText(context.getString(
                        forPhone ? R.string.listAllPhonesInAccount
                                : R.string.listAllContactsInAccount,
                        filter.accountName));
                return true;
            case ContactListFilter.FILTER_TYPE_CUSTOM:
                headerTextView.setText(R.string.listCustomView);
                return true;
            case ContactListFilter.FILTER_TYPE_STARRED:
                headerTextView.setText(R.string.list_filter_all_starred);
                return true;
            // Other filter types leave the text as it was and hide the header.
            default:
                return false;
        }
    }

    public static void startAccountFilterActivityForResult(Fragment fragment, int requestCode) {
        final Activity activity = fragment.getActivity();
        // A fragment that is not attached has no activity; then nothing starts and the request is
        // only logged.
        if (activity != null) {
            fragment.startActivityForResult(createIntent(activity), requestCode);
        } else {
            Log.w(TAG, "getActivity() returned null. Ignored");
        }
    }

    public static void startAccountFilterActivityForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(createIntent(activity), requestCode);
    }

    private static Intent createIntent(Context context) {
        return new Intent(context, AccountFilterActivity.class);
    }

    /** Takes the filter the account filter screen returned into the controller. */
    public static void handleAccountFilterResult(ContactListFilterController filterController,
            int resultCode, Intent data) {
        // A cancelled result or one without data leaves the controller's filter as it is.
        if (resultCode == Activity.RESULT_OK && data != null) {
            final ContactListFilter filter = (ContactListFilter) data.getParcelableExtra(
                    EXTRA_CONTACT_LIST_FILTER);
            // A result without the filter extra also changes nothing.
            if (filter == null) {
                return;
            }
            filterController.setContactListFilter(filter, true);
        }
    }

    /**
     * The name a SIM account is shown with (its card's name); null for other accounts and for
     * cards without a name.
     */
    public static String getAccountDisplayNameByAccount(String accountType, String accountName) {
        final Context context = ContactsApplication.getInstance();
        // Without an application instance, or for a type that is not SIM, USIM or UIM, the answer
        // is null and no accounts are listed.
        if (context == null || !AccountType.isSimAccountType(accountType)) {
            return null;
        }
        // Read-only accounts are searched too; the first account matching both type and name wins.
        for (AccountWithDataSet account : AccountTypeManager.getInstance(context).getAccounts(false)) {
            if (account instanceof AccountWithDataSetEx && account.type.equals(accountType)
                    && account.name.equals(accountName)) {
                // This can still be null, for a card that has no name.
                return ((AccountWithDataSetEx) account).getDisplayName();
            }
        }
        return null;
    }
}
