/*
 * Lists blocked-call rows from a cursor, turning each row into CallData and binding it to a
 * CallBlockerListItem. Each bind also passes whether the row's _ID is in the selected set and
 * whether action mode is active. The selection set and the mode flag are pushed in from outside,
 * and only the mode change forces a rebind of visible rows.
 */
package com.lenovo.ideafriend.spamblocker.ui;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.spamblocker.data.CallData;

import java.util.HashSet;

public class CallBlockerCursorAdapter extends CursorAdapter{
	/**
	 * Selected row ids, held by reference from setSelectThreads, so later changes to the caller's
	 * set show on the next bind.
	 */
	private HashSet<Integer> mSelectedThreadIds;
	private boolean actionModeStarted;
    public CallBlockerCursorAdapter(Context context, Cursor c) {
        super(context, c, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
    	final CallData call = CallData.createFromCursor(cursor, context);
        final LayoutInflater inflater = LayoutInflater.from(context);
        final CallBlockerListItem listItem = (CallBlockerListItem) inflater.inflate(
                R.layout.call_blocker_list_item, parent, false);
        // newView binds the row as unselected; CursorAdapter then calls bindView on the new view,
        // which applies the real selection state.
        listItem.bind(call, false, actionModeStarted);
        return listItem;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    	final CallData call = CallData.createFromCursor(cursor, context);

        boolean isSelected = false;

        //we just care this cursor index
        int id = cursor.getInt(cursor.getColumnIndexOrThrow(BaseColumns._ID));
        // Until setSelectThreads is called the set is null, and every row binds unselected.
        if (mSelectedThreadIds != null && mSelectedThreadIds.size() >= 0) {
            if (mSelectedThreadIds.contains(id)) {
                isSelected = true;
            }
        }
        final CallBlockerListItem listItem = (CallBlockerListItem) view;
        listItem.bind(call, isSelected, actionModeStarted);
    }

    public void setSelectThreads(HashSet<Integer> ids) {
        mSelectedThreadIds = ids;
    }

    public void setActionModeState(boolean b) {
    	actionModeStarted = b;
        // notifyDataSetChanged makes the visible rows rebind so they pick up the new mode.
        notifyDataSetChanged();
    }
}
