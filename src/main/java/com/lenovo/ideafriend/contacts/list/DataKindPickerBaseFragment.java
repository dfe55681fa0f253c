package com.lenovo.ideafriend.contacts.list;

import android.content.Context;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.ContactsUtils;

import java.util.ArrayList;

/**
 * A tab of the SMS recipients picker (ContactListMultiChoiceActivityForSMS) listing numbers or
 * addresses of contacts (column 2 of the adapter's rows) to tick, with a search box. The ticks
 * are the picker's recipients: each tick and untick goes to the picker, which may refuse one past
 * its limit; a tab shows the picker's recipients when it is shown again.
 */
public abstract class DataKindPickerBaseFragment
        extends ContactEntryListFragment<ContactEntryListAdapter> {
    /** The favorites tab (the starred contacts). */
    protected boolean mIsFavoritesView = false;

    private EditText mSearchView;

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.data_kind_picker_fragment, container, false);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, ViewGroup container) {
        super.onCreateView(inflater, container);
        // Multiple choice makes the list keep the ticks that onItemClick reads back.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mSearchView = (EditText) getView().findViewById(R.id.data_kind_picker_search);
        mSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-queries with the trimmed text.
                setQueryString(s.toString().trim(), false);
            }
        });
    }

    public boolean getIsSearchMode() {
        return isSearchMode();
    }

    /**
     * Null when the host is another activity; clicks then change only the list's own ticks.
     */
    private ContactListMultiChoiceActivityForSMS getPicker() {
        return getActivity() instanceof ContactListMultiChoiceActivityForSMS
                ? (ContactListMultiChoiceActivityForSMS) getActivity() : null;
    }

    private String getData(int position) {
        final Cursor c = (Cursor) getAdapter().getItem(position);
        // Column 2 of the row holds the number or address.
        return c == null ? null : c.getString(2);
    }

    @Override
    protected void onItemClick(int position, long id) {
        final String data = getData(position);
        // This is the row's state after the click toggled it.
        final boolean checked = getListView().isItemChecked(position);
        if (data == null || getPicker() == null) {
            return;
        }
        // If the picker refuses, for example past its limit, the tick is undone so the list and
        // the picker agree.
        if (!getPicker().addOrDeletePhoneNumberList(data, checked)) {
            getListView().setItemChecked(position, !checked);
        }
    }

    @Override
    protected void onPartitionLoaded(int partitionIndex, Cursor data) {
        super.onPartitionLoaded(partitionIndex, data);
        // Fresh rows carry no ticks, so they are re-ticked from the picker before the button panel
        // is refreshed.
        setDefaultSelect();
        updateActivityBtnPanel();
    }

    /** Ticks the rows whose number the picker holds, and tells it these numbers are listed. */
    public void setDefaultSelect() {
        if (getListView() == null || getPicker() == null) {
            return;
        }
        final ArrayList<String> selected = getPicker().getCallLogStringList();
        // Every row is set, ticked or not, so a row the picker no longer holds loses its tick.
        for (int i = 0; i < getAdapter().getCount(); i++) {
            final String data = getData(i);
            final boolean isSelected = data != null
                    && ContactsUtils.containsDataForSms(selected, data);
            getListView().setItemChecked(i, isSelected);
            if (isSelected) {
                getPicker().setDefaultSelectedString(data, true);
            }
        }
    }

    /** Ticks every row (as far as the picker's limit lets). */
    public void onSelectAll() {
        for (int i = 0; i < getAdapter().getCount(); i++) {
            if (!getListView().isItemChecked(i)) {
                // Stops at the first refusal, or when there is no picker; later rows stay
                // unticked.
                if (getPicker() == null || !getPicker().addOrDeletePhoneNumberList(getData(i), true)) {
                    break;
                }
                getListView().setItemChecked(i, true);
            }
        }
    }

    /** Unticks every row. */
    public void onClearSelect() {
        for (int i = 0; i < getAdapter().getCount(); i++) {
            if (getListView().isItemChecked(i)) {
                if (getPicker() != null) {
                    // The row is unticked whatever the picker answers.
                    getPicker().addOrDeletePhoneNumberList(getData(i), false);
                }
                getListView().setItemChecked(i, false);
            }
        }
    }

    /** The picker's buttons follow this tab's rows. */
    public void updateActivityBtnPanel() {
        if (getPicker() != null && getAdapter() != null) {
            getPicker().updateButtonPanel(getAdapter().getCount());
        }
    }

    /** The search box lets go of the focus (and the keyboard). */
    public void clearSearchViewFocus() {
        if (mSearchView != null && mSearchView.hasFocus()) {
            mSearchView.clearFocus();
            // Clearing the focus alone leaves the keyboard up, so it is hidden explicitly.
            final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
        }
    }
}
