package com.lenovo.ideafriend.common.uicontrol;

import android.content.Context;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

/**
 * Custom view of a multi-select action mode: shows how many items are selected. A tap opens a
 * popup with "select all" (R.id.menu_select_all) and "deselect all" (R.id.menu_deselect_all),
 * offering only the one that changes something; the choice goes to the listener.
 */
public class ActionModeCustomView extends TextView implements View.OnClickListener {
    private PopupMenu.OnMenuItemClickListener mListener;
    private int mTotalCount;
    private int mSelectedCount;

    public ActionModeCustomView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setOnClickListener(this);
        // With 0 of 0 the label reads zero, and a tap offers an empty popup until real counts are
        // set.
        setMultiSelectedCount(0, 0);
    }

    public void setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener listener) {
        mListener = listener;
    }

    public void setMultiSelectedCount(int totalCount, int selectedCount) {
        mTotalCount = totalCount;
        mSelectedCount = selectedCount;
        // Only the selected count is shown; the total is kept to decide what the popup offers.
        setText(getResources().getString(R.string.action_mode_selected_count, selectedCount));
    }

    @Override
    public void onClick(View v) {
        // The popup is built on each tap, so it matches the counts at that moment.
        PopupMenu popup = new PopupMenu(getContext(), this);
        Menu menu = popup.getMenu();
        // "Select all" is offered only while something is unselected, and "deselect all" only
        // while something is selected. With 3 of 3 selected, only "deselect all" appears.
        if (mSelectedCount < mTotalCount) {
            menu.add(Menu.NONE, R.id.menu_select_all, Menu.NONE, R.string.menu_select_all);
        }
        if (mSelectedCount > 0) {
            menu.add(Menu.NONE, R.id.menu_deselect_all, Menu.NONE, R.string.menu_deselect_all);
        }
        popup.setOnMenuItemClickListener(mListener);
        popup.show();
    }
}
