package com.lenovo.ideafriend.ideaUI.view;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import java.util.List;

/**
 * Drop-down list under an action-bar spinner title (contacts: all/groups; messaging: folders).
 * The caller gives the rows with setData, the anchor and the item click listener.
 */
public class AccountDropdownPopup extends ListPopupWindow {

    private final Context mContext;

    public AccountDropdownPopup(Context context) {
        super(context);
        mContext = context;
        // Modal: the popup takes the touches and keys, and a touch outside dismisses it.
        setModal(true);
        setPromptPosition(POSITION_PROMPT_BELOW);
    }

    /** Shows these rows, one text each, in this order (the row index is the caller's choice). */
    public void setData(List<String> data) {
        setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, data));
    }

    /** The list is at least this many pixels wide; 0 lets it take its content's width. */
    public void setMinWidth(int minWidth) {
        if (minWidth <= 0) {
            setWidth(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (getWidth() < minWidth) {
            setWidth(minWidth);
        }
    }
}
