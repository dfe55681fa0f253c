/*
 * Lists the text of each stream item in a ContactLoader.Result, skipping items with no text.
 * setData may arrive before or after the view is created. bindData runs from both places and does
 * nothing until the adapter exists, so whichever comes last fills the list.
 */
package com.lenovo.ideafriend.contacts.detail;

import android.app.Fragment;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.StreamItems;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.ContactLoader;

/**
 * The "updates" page of the tabbed contact detail: the contact's social stream items, newest
 * first as loaded.
 */
public class ContactDetailUpdatesFragment extends Fragment {
    private ListView mListView;
    private ArrayAdapter<String> mAdapter;
    /**
     * Kept so that data set before onCreateView is bound once the view exists.
     */
    private ContactLoader.Result mContactData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        final View view = inflater.inflate(R.layout.contact_detail_updates_fragment, container,
                false);
        mListView = (ListView) view.findViewById(R.id.contact_detail_updates_list);
        // The list view shows this view itself whenever the adapter holds no rows.
        mListView.setEmptyView(view.findViewById(R.id.contact_detail_updates_empty));
        mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        mListView.setAdapter(mAdapter);
        bindData();
        return view;
    }

    public void setData(Uri lookupUri, ContactLoader.Result result) {
        mContactData = result;
        bindData();
    }

    private void bindData() {
        if (mAdapter == null) {
            return;
        }
        // Clearing first means a repeated setData replaces the rows instead of adding to them, and
        // a null result leaves the list empty.
        mAdapter.clear();
        if (mContactData == null) {
            return;
        }
        for (ContentValues item : mContactData.getStreamItems()) {
            final String text = item.getAsString(StreamItems.TEXT);
            // Items whose TEXT is missing are skipped, so the list can be shorter than the stream.
            if (text != null) {
                mAdapter.add(text);
            }
        }
    }
}
