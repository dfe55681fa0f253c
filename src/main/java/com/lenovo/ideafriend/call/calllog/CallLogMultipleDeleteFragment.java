package com.lenovo.ideafriend.call.calllog;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog.Calls;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.lenovo.ideafriend.contacts.ContactsUtils;
import com.lenovo.ideafriend.contacts.list.ContactListMultiChoiceActivityForSMS;

import java.util.ArrayList;

/**
 * The call log tab of the SMS recipients picker (ContactListMultiChoiceActivityForSMS): the
 * calls, newest first, one row each, to tick by their number. The ticks are the picker's
 * recipients; the picker may refuse one past its limit.
 */
public class CallLogMultipleDeleteFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<Cursor> {
    /** 0 id, 1 number, 2 cached name. */
    private static final String[] PROJECTION = new String[] {
        Calls._ID, Calls.NUMBER, Calls.CACHED_NAME,
    };

    private ListView mListView;
    private SimpleCursorAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        mListView = new ListView(getActivity());
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mAdapter = new SimpleCursorAdapter(getActivity(),
                android.R.layout.simple_list_item_multiple_choice, null,
                new String[] { Calls.NUMBER }, new int[] { android.R.id.text1 }, 0) {
            @Override
            public void setViewText(android.widget.TextView v, String text) {
                final Cursor c = getCursor();
                final String name = c.getString(2);
                v.setText(TextUtils.isEmpty(name) ? text : name + "\n" + text);
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final boolean checked = mListView.isItemChecked(position);
                if (getPicker() != null
                        && !getPicker().addOrDeletePhoneNumberList(getNumber(position), checked)) {
                    mListView.setItemChecked(position, !checked);
                }
            }
        });
        return mListView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(0, null, this);
    }

    public ListView getListView() {
        return mListView;
    }

    private ContactListMultiChoiceActivityForSMS getPicker() {
        return getActivity() instanceof ContactListMultiChoiceActivityForSMS
                ? (ContactListMultiChoiceActivityForSMS) getActivity() : null;
    }

    private String getNumber(int position) {
        final Cursor c = (Cursor) mAdapter.getItem(position);
        return c == null ? null : c.getString(1);
    }

    public int getSelectedItemCount() {
        return mListView == null ? 0 : mListView.getCheckedItemCount();
    }

    /** Ticks every row (as far as the picker's limit lets). */
    public void selectAllItems() {
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (!mListView.isItemChecked(i)) {
                if (getPicker() == null
                        || !getPicker().addOrDeletePhoneNumberList(getNumber(i), true)) {
                    break;
                }
                mListView.setItemChecked(i, true);
            }
        }
    }

    public void unSelectAllItems() {
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (mListView.isItemChecked(i)) {
                if (getPicker() != null) {
                    getPicker().addOrDeletePhoneNumberList(getNumber(i), false);
                }
                mListView.setItemChecked(i, false);
            }
        }
    }

    /** Ticks the calls whose number the picker holds, and tells it these numbers are listed. */
    public void setDefaultSelect() {
        if (mListView == null || getPicker() == null) {
            return;
        }
        final ArrayList<String> selected = getPicker().getCallLogStringList();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final String number = getNumber(i);
            final boolean isSelected = number != null
                    && ContactsUtils.containsDataForSms(selected, number);
            mListView.setItemChecked(i, isSelected);
            if (isSelected) {
                getPicker().setDefaultSelectedString(number, true);
            }
        }
    }

    /** The picker's buttons follow this tab's rows. */
    public void updateActivityBtnPanel() {
        if (getPicker() != null) {
            getPicker().updateButtonPanel(mAdapter.getCount());
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), Calls.CONTENT_URI, PROJECTION,
                Calls.NUMBER + " IS NOT NULL AND " + Calls.NUMBER + "!=''", null,
                Calls.DEFAULT_SORT_ORDER);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
        setDefaultSelect();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }
}
