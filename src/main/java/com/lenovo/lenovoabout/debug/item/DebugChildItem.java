/*
 * A leaf row of the debug list that draws its title and summary through the shared item code using
 * the child row layout.
 */
package com.lenovo.lenovoabout.debug.item;

import android.view.LayoutInflater;
import android.view.View;

import com.lenovo.lenovoabout.R;

public class DebugChildItem extends DebugItem {
    public DebugChildItem() {
        
    }

    public DebugChildItem(String lTitle, String lSummary, LEVEL lLevel) {
        // The superclass takes summary before title, so the arguments are passed in swapped order
        // on purpose.
        super(lSummary, lTitle, lLevel);
    }

    public View newView(View group_view, LayoutInflater layoutInflater) {
        return newViewByLayout(group_view, layoutInflater, R.layout.dd_child_item);
    }
}
