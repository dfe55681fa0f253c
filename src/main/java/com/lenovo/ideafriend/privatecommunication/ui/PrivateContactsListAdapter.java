/*
 * Binds private_person cursor rows to list item views. Each row becomes a PrivateData, is drawn by
 * PrivateContactsListItem along with its selected state and whether action mode is on, and is
 * stored as the view's tag.
 */
package com.lenovo.ideafriend.privatecommunication.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.privatecommunication.data.PrivateData;

import java.util.HashSet;

public class PrivateContactsListAdapter extends CursorAdapter {

    private Context mContext;
    private HashSet<Integer> mSelectedIds;
    private boolean actionModeStarted;

    public PrivateContactsListAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        this.mContext = context;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        PrivateData info = PrivateData.fromCursor(cursor, 1);
        boolean isSelected = false;
        // A row counts as selected when its _id is in the set passed to setSelectIds; with no set,
        // nothing is selected.
        if(mSelectedIds!=null && mSelectedIds.size()>=0){
             isSelected = mSelectedIds.contains(info.itemId);
        }
        PrivateContactsListItem item = (PrivateContactsListItem) view;
        item.bind(info, isSelected, actionModeStarted);
        view.setTag(info);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        View itemView = inflater.inflate(R.layout.privacy_contacts_item, null);
        return itemView;
    }

    public void setSelectIds(HashSet<Integer> SelectedIds) {
        mSelectedIds = SelectedIds;
    }

    public void setActionModeState(boolean value) {
        // notifyDataSetChanged rebinds the visible rows so they pick up the new mode.
        actionModeStarted = value;
        notifyDataSetChanged();
    }
}
