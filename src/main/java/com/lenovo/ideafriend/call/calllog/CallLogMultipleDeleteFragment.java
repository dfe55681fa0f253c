/*
 * Lists every call in multi-select mode and keeps the adapter's picks in step with the number list
 * of the hosting picker activity. Each pick or unpick is reported to that host, and a pick the
 * host refuses is not kept. After each fetch the picks are rebuilt from the host's numbers,
 * because a new cursor changes positions. Under any other activity, picks change only in the
 * adapter.
 */
package com.lenovo.ideafriend.call.calllog;

import android.app.ListFragment;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lenovo.ideafriend.call.common.CallUtils;
import com.lenovo.ideafriend.contacts.ContactsUtils;
import com.lenovo.ideafriend.contacts.list.ContactListMultiChoiceActivityForSMS;

import java.util.ArrayList;

/**
 * The call log page of the recipients picker (ContactListMultiChoiceActivityForSMS): the calls of
 * all SIMs and types, picked by tapping; each picked row's number goes into (and an unpicked one
 * out of) the picker's list of numbers.
 */
public class CallLogMultipleDeleteFragment extends ListFragment implements CalllogAdapterInterface,
        CallLogQueryHandler.Listener {
    private CallLogCursorAdapter mAdapter;
    private CallLogQueryHandler mQueryHandler;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new CallLogCursorAdapter(getActivity(), this) {
            {
                setmEnterMultiSelActionMode(true);
            }
        };
        setListAdapter(mAdapter);
        // The handler is created only here, so fetchCalls must not run before the view exists.
        mQueryHandler = new CallLogQueryHandler(getActivity().getContentResolver(), this);
        fetchCalls();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mAdapter != null) {
            mAdapter.changeCursor(null);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The toggle comes first, so getItemIsSelect then reads the new state to pass to the host.
        mAdapter.changeSelectedStatusToMap(position);
        boolean selected = mAdapter.getItemIsSelect(position);
        ContactListMultiChoiceActivityForSMS host = getPicker();
        // the picker refuses a number beyond its limit: the row is unpicked again
        if (host != null && !host.addOrDeletePhoneNumberList(getNumber(position), selected)) {
            mAdapter.changeSelectedStatusToMap(position);
        }
        mAdapter.notifyDataSetChanged();
        updateActivityBtnPanel();
    }

    public void selectAllItems() {
        ContactListMultiChoiceActivityForSMS host = getPicker();
        // Rows already picked are skipped, so their numbers are not added twice. The host is asked
        // before the adapter changes, and the first refusal ends the loop, leaving that row and
        // every later one unpicked. With no picker host, every row is picked.
        for (int position = 0; position < mAdapter.getCount(); position++) {
            if (mAdapter.getItemIsSelect(position)) {
                continue;
            }
            if (host != null && !host.addOrDeletePhoneNumberList(getNumber(position), true)) {
                break;
            }
            mAdapter.changeSelectedStatusToMap(position);
        }
        mAdapter.notifyDataSetChanged();
    }

    public void unSelectAllItems() {
        ContactListMultiChoiceActivityForSMS host = getPicker();
        for (int position = 0; position < mAdapter.getCount(); position++) {
            // Numbers are taken out of the host before the adapter's picks are cleared, because
            // clearing would lose which rows were picked.
            if (host != null && mAdapter.getItemIsSelect(position)) {
                host.addOrDeletePhoneNumberList(getNumber(position), false);
            }
        }
        mAdapter.unSelectAllItems();
        mAdapter.notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return mAdapter == null ? 0 : mAdapter.getSelectedItemCount();
    }

    /** Picks the rows whose numbers the picker holds already (from its other pages or its caller). */
    public void setDefaultSelect() {
        ContactListMultiChoiceActivityForSMS host = getPicker();
        if (host == null || mAdapter == null) {
            return;
        }
        ArrayList<String> numbers = host.getCallLogStringList();
        // Clearing first means a row whose number has left the host's list is unpicked too.
        // ContactsUtils.containsDataForSms does the matching, not plain string equality.
        mAdapter.unSelectAllItems();
        for (int position = 0; position < mAdapter.getCount(); position++) {
            String number = getNumber(position);
            if (ContactsUtils.containsDataForSms(numbers, number)) {
                mAdapter.changeSelectedStatusToMap(position);
                host.setDefaultSelectedString(number, true);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    public void updateActivityBtnPanel() {
        ContactListMultiChoiceActivityForSMS host = getPicker();
        if (host != null) {
            host.updateButtonPanel();
        }
    }

    private String getNumber(int position) {
        // getItem gives the adapter's cursor moved to that row, and getContactInfo reads the
        // number from it.
        return mAdapter.getContactInfo((Cursor) mAdapter.getItem(position)).number;
    }

    private ContactListMultiChoiceActivityForSMS getPicker() {
        // Returns null when the fragment sits in any other activity, in which case picks are not
        // reported.
        return getActivity() instanceof ContactListMultiChoiceActivityForSMS
                ? (ContactListMultiChoiceActivityForSMS) getActivity() : null;
    }

    @Override
    public void fetchCalls() {
        mQueryHandler.fetchCallsJionDataView(CallUtils.FILTER_ALL_RESOURCES, CallUtils.FILTER_TYPE_ALL);
    }

    @Override
    public EditText getDigits() {
        return null;
    }

    @Override
    public void onCallsFetched(Cursor cursor) {
        // A result can arrive after the fragment has left its activity, or before the adapter
        // exists; the cursor is closed because nothing will take it.
        if (getActivity() == null || mAdapter == null) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        mAdapter.setLoading(false);
        mAdapter.changeCursor(cursor);
        // A new cursor can put calls at other positions, so the picks are rebuilt from the host's
        // numbers instead of being kept.
        setDefaultSelect();
        updateActivityBtnPanel();
    }

    @Override
    public void onVoicemailStatusFetched(Cursor statusCursor) {
        if (statusCursor != null) {
            statusCursor.close();
        }
    }

    @Override
    public void onCallsDeleted() {
    }
}
