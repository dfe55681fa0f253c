/*
 * Turns each cursor row into BlackWhiteData and binds it into a BlackListItem. A row is marked
 * checked when its id is in the selection set that the fragment's action mode hands over. The list
 * mode and the action-mode flag are passed through so each row chooses its own layout.
 */
package com.lenovo.ideafriend.spamblocker.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.spamblocker.data.BlackWhiteData;

import java.util.HashSet;

public class BlackWhiteListAdapter extends CursorAdapter{
    private Context mContext;
    private HashSet<Integer> mSelectedIds;
    private boolean actionModeStarted;
    private int mMode;

    public BlackWhiteListAdapter(Context context, Cursor c, int mode) {
        super(context, c, 0);
        mContext = context;
        mMode = mode;
    }

    @Override
    public void bindView(View view, Context arg1, Cursor c) {
        // The mode decides how the row is read, since only black-list rows carry a block type.
        BlackWhiteData contactInfo = BlackWhiteData.fromCursor(c, mMode);
        boolean bIsChecked = false;
        // The selection set is null outside action mode, which leaves every row unchecked.
        if (mSelectedIds != null && mSelectedIds.size() >= 0) {
            if (mSelectedIds.contains(contactInfo.itemId)) {
                bIsChecked = true;
            }
        }
        BlackListItem listItem = (BlackListItem)view;
        listItem.bind(contactInfo, bIsChecked, mMode, actionModeStarted);
        // The parsed entry is kept as the view's tag for later lookup.
        view.setTag(contactInfo);
    }

    public void setSelectIds(HashSet<Integer> SelectedIds) {
        mSelectedIds = SelectedIds;
    }

    @Override
    public View newView(Context arg0, Cursor arg1, ViewGroup arg2) {
        // The row is inflated with no parent, so the XML root's layout parameters are not applied
        // here.
        View itemContainer = LayoutInflater.from(mContext).inflate(R.layout.black_white_list_item, null);
        return itemContainer;
    }

    public void setActionModeState(boolean flag) {
        actionModeStarted = flag;
        // Rebinding all visible rows makes their checkboxes appear or disappear with the new
        // state.
        notifyDataSetChanged();
    }
}
