package com.lenovo.ideafriend.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.list.RemindListAdapter;

/**
 * One section of the birthday reminder screen: a title and, under it, one row per item of its
 * RemindListAdapter. The rows are plain children so that two sections can share one scroll view.
 */
public class RemindItemLinearLayout extends LinearLayout {
    private TextView mTitle;
    private LinearLayout mItems;
    private RemindListAdapter mAdapter;

    public RemindItemLinearLayout(Context context) {
        this(context, null);
    }

    public RemindItemLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflating with attach set to true makes the layout's views children of this section;
        // remind_title and remind_items must be in that layout.
        LayoutInflater.from(context).inflate(R.layout.remind_item_section, this, true);
        mTitle = (TextView) findViewById(R.id.remind_title);
        mItems = (LinearLayout) findViewById(R.id.remind_items);
    }

    public TextView getTitle() {
        return mTitle;
    }

    public void setRemindListAdapter(RemindListAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * Fills the rows from the adapter and shows the section, or hides it when display is false or
     * there is nothing to show.
     */
    public void displayListView(boolean display) {
        // Old rows are cleared first so repeated calls do not duplicate them, and a hidden section
        // keeps none.
        mItems.removeAllViews();
        if (!display || mAdapter == null || mAdapter.getCount() == 0) {
            setVisibility(View.GONE);
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // No view is reused: every row is built anew on each call and all rows exist at once.
            mItems.addView(mAdapter.getView(i, null, mItems));
        }
        setVisibility(View.VISIBLE);
    }
}
