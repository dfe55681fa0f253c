/*
 * Adapts a list of DebugGroupItem for an ExpandableListView and also serves as its child and group
 * click listener; refresh swaps in a whole new list and redraws. Each group holds its own items by
 * position, counts come from the group's size, and rows are built by each item's newView from the
 * recycled view and the inflater.
 */
package com.lenovo.lenovoabout.debug;

import java.util.ArrayList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.lenovo.lenovoabout.debug.item.DebugGroupItem;
import com.lenovo.lenovoabout.debug.item.DebugItem;

/**
 * Shows the debug dialog's groups and their items, each drawn by the item itself, and hands a tap
 * on a row to that row's item. A tap on a group also opens or closes it.
 */
public class DebugDialogListAdapter extends BaseExpandableListAdapter implements
        ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {
    LayoutInflater mLayoutInflater;
    /**
     * Never null: it starts empty, and refresh replaces a null list with an empty one.
     */
    ArrayList<DebugGroupItem> mGroups = new ArrayList<DebugGroupItem>();

    public DebugDialogListAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void refresh(ArrayList<DebugGroupItem> groups) {
        // The list passed in is kept rather than copied, so the caller's later changes to it show
        // once the adapter is redrawn.
        mGroups = groups != null ? groups : new ArrayList<DebugGroupItem>();
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mGroups.get(groupPosition).size();
    }

    @Override
    public DebugGroupItem getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public DebugItem getChild(int groupPosition, int childPosition) {
        return mGroups.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, matching hasStableIds returning false; after refresh, the same
        // id may name a different row.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // isExpanded is not passed on, so the group's view gets no word from here on whether the
        // group is open.
        return getGroup(groupPosition).newView(convertView, mLayoutInflater);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        return getChild(groupPosition, childPosition).newView(convertView, mLayoutInflater);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        getChild(groupPosition, childPosition).onClick(v);
        // Returning true marks the child tap as handled.
        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        getGroup(groupPosition).onClick(v);
        // Not consumed, so the list still opens or closes the group.
        return false;
    }
}
