package com.lenovo.ideafriend.contacts.widget;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * A list over a cursor whose rows may be gathered in groups: a group shows as one row (bound to
 * its first cursor row) and, when expanded, its rows follow as children; rows of no group stand
 * alone. Some cursor rows also start a section (a header the subclass shows in the row).
 * Subclasses make the groups and the headers in {@link #addGroups(Cursor)} and build the rows.
 */
public abstract class GroupingListAdapterWithHeader extends BaseAdapter {
    /**
     * These values are also the view types, so they must stay in 0 to getViewTypeCount() - 1.
     */
    private static final int ITEM_TYPE_STANDALONE = 0;
    private static final int ITEM_TYPE_GROUP = 1;
    private static final int ITEM_TYPE_CHILD = 2;

    private final Context mContext;
    private Cursor mCursor;

    /** Each group: its first cursor row, its size and whether it is expanded. */
    private final ArrayList<int[]> mGroups = new ArrayList<int[]>();
    /** The cursor rows that start a section. */
    private final SparseBooleanArray mHeaderPositions = new SparseBooleanArray();

    /** For each list position: its cursor row, its type and (for a group) its group index. */
    private int[] mRowOfItem = new int[0];
    /**
     * mRowOfItem, mTypeOfItem and mGroupOfItem are parallel arrays of the same length, rebuilt
     * together by buildPositions.
     */
    private int[] mTypeOfItem = new int[0];
    private int[] mGroupOfItem = new int[0];

    public GroupingListAdapterWithHeader(Context context) {
        mContext = context;
    }

    /** Finds the groups and the section headers of the new cursor. */
    protected abstract void addGroups(Cursor cursor);

    protected abstract View newStandAloneView(Context context, ViewGroup parent);

    protected abstract void bindStandAloneView(View view, Context context, Cursor cursor);

    protected abstract View newGroupView(Context context, ViewGroup parent);

    protected abstract void bindGroupView(View view, Context context, Cursor cursor, int groupSize,
            boolean expanded);

    protected abstract View newChildView(Context context, ViewGroup parent);

    protected abstract void bindChildView(View view, Context context, Cursor cursor);

    /**
     * Passing the current cursor does nothing; null empties the list. Groups and headers are
     * cleared before addGroups refills them. The old cursor is closed only after the adapter has
     * switched to the new one, so callers must not keep using it.
     */
    public void changeCursor(Cursor cursor) {
        if (cursor == mCursor) {
            return;
        }
        final Cursor old = mCursor;
        mCursor = cursor;
        mGroups.clear();
        mHeaderPositions.clear();
        if (cursor != null) {
            addGroups(cursor);
        }
        buildPositions();
        notifyDataSetChanged();
        if (old != null) {
            old.close();
        }
    }

    /** Gathers the size rows from the cursor row on in one group. */
    public void addGroup(int cursorPosition, int size, boolean expanded) {
        // Stored as {first cursor row, size, 1 if expanded else 0}.
        mGroups.add(new int[] { cursorPosition, size, expanded ? 1 : 0 });
    }

    /** The cursor row starts a section. */
    public void setGroupHeaderPosition(int cursorPosition) {
        mHeaderPositions.put(cursorPosition, true);
    }

    /** Whether the cursor row starts a section. */
    public boolean isDateGroupHeader(int cursorPosition) {
        // Rows never marked return false.
        return mHeaderPositions.get(cursorPosition);
    }

    private void buildPositions() {
        final int count = mCursor == null || mCursor.isClosed() ? 0 : mCursor.getCount();
        final int[] groupAt = new int[count];
        java.util.Arrays.fill(groupAt, -1);
        // Groups that start outside the cursor are dropped. If two groups start on the same row,
        // the later one wins.
        for (int g = 0; g < mGroups.size(); g++) {
            final int first = mGroups.get(g)[0];
            if (first >= 0 && first < count) {
                groupAt[first] = g;
            }
        }
        final ArrayList<int[]> items = new ArrayList<int[]>();
        int row = 0;
        while (row < count) {
            final int g = groupAt[row];
            if (g < 0) {
                items.add(new int[] { row, ITEM_TYPE_STANDALONE, -1 });
                row++;
                continue;
            }
            final int[] group = mGroups.get(g);
            // Clamped to at least one row and to the end of the cursor; for example, a group of 5
            // starting at row 8 of 10 covers 2 rows. Rows inside a group are skipped, so a group
            // starting within another group's range never shows.
            final int size = Math.max(1, Math.min(group[1], count - row));
            items.add(new int[] { row, ITEM_TYPE_GROUP, g });
            // An expanded group adds its group row and then every row as a child, including the
            // first. So an expanded group of 3 takes 4 list positions, and a collapsed one takes
            // 1.
            if (group[2] == 1) {
                for (int i = 0; i < size; i++) {
                    items.add(new int[] { row + i, ITEM_TYPE_CHILD, g });
                }
            }
            row += size;
        }
        mRowOfItem = new int[items.size()];
        mTypeOfItem = new int[items.size()];
        mGroupOfItem = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            mRowOfItem[i] = items.get(i)[0];
            mTypeOfItem[i] = items.get(i)[1];
            mGroupOfItem[i] = items.get(i)[2];
        }
    }

    @Override
    public int getCount() {
        // A closed cursor shows as empty even though the arrays still hold positions.
        return mCursor == null || mCursor.isClosed() ? 0 : mRowOfItem.length;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return mTypeOfItem[position];
    }

    @Override
    public Object getItem(int position) {
        if (mCursor == null || mCursor.isClosed() || !mCursor.moveToPosition(mRowOfItem[position])) {
            return null;
        }
        return mCursor;
    }

    @Override
    public long getItemId(int position) {
        // The id is the cursor row, so a group row and its first child share an id.
        return mRowOfItem[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int type = mTypeOfItem[position];
        View view = convertView;
        // Reuse relies on the list passing back a view of the same type, which it picks from
        // getItemViewType.
        if (view == null) {
            if (type == ITEM_TYPE_GROUP) {
                view = newGroupView(mContext, parent);
            } else if (type == ITEM_TYPE_CHILD) {
                view = newChildView(mContext, parent);
            } else {
                view = newStandAloneView(mContext, parent);
            }
        }
        // The cursor is moved first because the bind methods read its current row.
        mCursor.moveToPosition(mRowOfItem[position]);
        if (type == ITEM_TYPE_GROUP) {
            final int[] group = mGroups.get(mGroupOfItem[position]);
            // The group size passed on is the one given to addGroup, not the clamped one.
            bindGroupView(view, mContext, mCursor, group[1], group[2] == 1);
        } else if (type == ITEM_TYPE_CHILD) {
            bindChildView(view, mContext, mCursor);
        } else {
            bindStandAloneView(view, mContext, mCursor);
        }
        return view;
    }
}
