/*
 * Turns each cursor row into an SmsBlockerListItem. It builds an SmsData from the row and tells
 * the item whether the row is checked and whether the checkbox should show. Both the selection set
 * and the action-mode flag are pushed in from outside. setActionModeState redraws the rows, but
 * setSelectThreads only stores the set, so the caller must refresh the list itself.
 */
package com.lenovo.ideafriend.spamblocker.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.spamblocker.data.SmsData;

import java.util.HashSet;

public class SmsBlockerCursorAdapter extends CursorAdapter {
    /**
     * Row _id values that are currently selected. The set is shared by reference with the caller
     * and stays null until setSelectThreads is first called.
     */
    private HashSet<Integer> mSelectedThreadIds;
    private boolean actionModeStarted;

    public SmsBlockerCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        SmsData message = SmsData.createFromCursor(cursor, context);
        SmsBlockerListItem listItem = (SmsBlockerListItem) LayoutInflater.from(context).inflate(
                R.layout.sms_blocker_list_item, parent, false);
        // A new view is bound as unchecked here. CursorAdapter calls bindView right after newView,
        // and bindView sets the real checked state.
        listItem.bind(message,false, actionModeStarted);
        return listItem;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        SmsData message = SmsData.createFromCursor(cursor, context);

        boolean bIsChecked = false;
        // The row's _id is the key looked up in the selection set. getColumnIndexOrThrow throws if
        // the cursor has no _id column.
        int threadId = cursor.getInt(cursor
                .getColumnIndexOrThrow("_id"));
        if ((mSelectedThreadIds != null)
                && (mSelectedThreadIds.size() >= 0 && mSelectedThreadIds
                        .contains(threadId))) {
            bIsChecked = true;
        }
        SmsBlockerListItem listItem = (SmsBlockerListItem) view;
        listItem.bind(message, bIsChecked, actionModeStarted);
    }


    public void setSelectThreads(HashSet<Integer> SelectedThreadIds) {
        mSelectedThreadIds = SelectedThreadIds;
    }

    public void setActionModeState(boolean flag) {
        actionModeStarted = flag;
        // Every row is rebound, so checkboxes appear or disappear as soon as the mode changes.
        this.notifyDataSetChanged();
    }
}
