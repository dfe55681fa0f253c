/*
 * Builds a single-choice list of contact filters: three fixed choices (all, phone numbers only,
 * starred) followed by one entry per account from AccountTypeManager. Filters and labels are added
 * in the same order, so a list position indexes both. The filter that ContactListFilterController
 * holds now is checked on open. A tap returns the tapped filter to the caller and closes the
 * activity. A static flag records when a tap moves into or out of the phone-numbers-only choice,
 * and other code reads and resets it through the static accessors.
 */
package com.lenovo.ideafriend.contacts.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.model.AccountFilterUtil;
import com.lenovo.ideafriend.contacts.model.AccountType;
import com.lenovo.ideafriend.contacts.model.AccountTypeManager;
import com.lenovo.ideafriend.contacts.model.AccountWithDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user choose which contacts the list shows: all, those with phone numbers, the
 * starred ones, or those of one account. The choice is returned as a {@link ContactListFilter}
 * (AccountFilterUtil.EXTRA_CONTACT_LIST_FILTER).
 */
public class AccountFilterActivity extends Activity {
    /** Set when the choice switched between "with phone numbers only" and not. */
    private static boolean sShowOnlyHaveNumContactsStateChange;

    /**
     * Filters in list order: row i of the ListView is mFilters.get(i), so each add here must be
     * matched by one add to the labels list.
     */
    private final List<ContactListFilter> mFilters = new ArrayList<ContactListFilter>();

    /**
     * The flag is static, so it outlives this activity; this activity only ever sets it to true,
     * and clearing it is left to callers of the setter.
     */
    public static boolean getIsshowOnlyHaveNumContasStateChange() {
        return sShowOnlyHaveNumContactsStateChange;
    }

    public static void setIsshowOnlyHaveNumContasStateChange(boolean changed) {
        sShowOnlyHaveNumContactsStateChange = changed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.activity_title_contacts_filter);
        final List<String> labels = new ArrayList<String>();
        mFilters.add(ContactListFilter.createFilterWithType(
                ContactListFilter.FILTER_TYPE_ALL_ACCOUNTS));
        labels.add(getString(R.string.list_filter_all_accounts));
        mFilters.add(ContactListFilter.createFilterWithType(
                ContactListFilter.FILTER_TYPE_WITH_PHONE_NUMBERS_ONLY));
        labels.add(getString(R.string.list_filter_phones));
        mFilters.add(ContactListFilter.createFilterWithType(
                ContactListFilter.FILTER_TYPE_STARRED));
        labels.add(getString(R.string.list_filter_all_starred));
        final AccountTypeManager accountTypes = AccountTypeManager.getInstance(this);
        // Each account adds one filter and one label, shown as the account type's display label, a
        // space, then the account name.
        for (AccountWithDataSet account : accountTypes.getAccounts(false)) {
            mFilters.add(ContactListFilter.createAccountFilter(account.type, account.name,
                    account.dataSet));
            final AccountType type = accountTypes.getAccountType(account.type, account.dataSet);
            labels.add(type.getDisplayLabel(this) + " " + account.name);
        }

        final ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_single_choice, labels));
        final ContactListFilter current =
                ContactListFilterController.getInstance(this).getFilter();
        // indexOf depends on ContactListFilter.equals and gives -1 when no entry matches (for
        // example when current is null), in which case no row is checked.
        final int checked = mFilters.indexOf(current);
        if (checked >= 0) {
            list.setItemChecked(checked, true);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final ContactListFilter filter = mFilters.get(position);
                // current was captured when the activity was created. Example: current is starred
                // and the user taps the phones row, so wasNumbersOnly is false and numbersOnly is
                // true, and the flag is set; tapping "all" while "all" is current leaves the flag
                // alone.
                final boolean wasNumbersOnly = current != null && current.filterType
                        == ContactListFilter.FILTER_TYPE_WITH_PHONE_NUMBERS_ONLY;
                final boolean numbersOnly = filter.filterType
                        == ContactListFilter.FILTER_TYPE_WITH_PHONE_NUMBERS_ONLY;
                if (wasNumbersOnly != numbersOnly) {
                    setIsshowOnlyHaveNumContasStateChange(true);
                }
                setResult(RESULT_OK, new Intent().putExtra(
                        AccountFilterUtil.EXTRA_CONTACT_LIST_FILTER, filter));
                finish();
            }
        });
        // The list is created in code and used as the whole content view; no layout file is
        // inflated.
        setContentView(list);
    }
}
