/*
 * A group row that owns a list of child items and takes its level from them rather than from its
 * own field. getLevel gives ERROR if any child is ERROR, else WARN if any child is WARN, else
 * NORMAL; with children NORMAL and WARN the group is WARN and is drawn in warning colors. Children
 * may be groups themselves, whose levels are then worked out the same way.
 */
package com.lenovo.lenovoabout.debug.item;

import android.view.LayoutInflater;
import android.view.View;

import com.lenovo.lenovoabout.R;

import java.util.ArrayList;

public class DebugGroupItem extends DebugChildItem {
    /**
     * getChilds returns this same list, so changes a caller makes to it change the group.
     */
    protected ArrayList<DebugItem> childs = new ArrayList<DebugItem>();

    public DebugGroupItem(String lTitle, String lSummary) {
        super(lTitle, lSummary, LEVEL.NORMAL);
    }

    public void add(DebugItem lItem) {
        childs.add(lItem);
    }

    public DebugItem get(int lPos) {
        return childs.get(lPos);
    }

    public int size() {
        return childs.size();
    }

    public ArrayList<DebugItem> getChilds() {
        return childs;
    }

    public boolean hasError() {
        return hasLevel(DebugItem.LEVEL.ERROR);
    }

    public boolean hasWarn() {
        return hasLevel(DebugItem.LEVEL.WARN);
    }

    public boolean hasLevel(LEVEL lLevel) {
        // The scan stops at the first match; with no children the result is false.
        boolean lTarget = false;
        for (DebugItem item : childs) {
            if (item.getLevel() == lLevel) {
                lTarget = true;
                break;
            }
        }
        return lTarget;
    }

    @Override
    public LEVEL getLevel() {
        // ERROR is tested first, so a group holding both error and warning children shows as
        // ERROR.
        return hasError() ? LEVEL.ERROR : hasWarn() ? LEVEL.WARN
                : LEVEL.NORMAL;
    }

    public View newView(View group_view, LayoutInflater layoutInflater) {
        return newViewByLayout(group_view, layoutInflater, R.layout.dd_group_item);
    }

    public void merge(DebugGroupItem lDebugGroupItem) {
        // Appends the other group's children in order; the same item objects are then shared by
        // both groups.
        childs.addAll(lDebugGroupItem.childs);
    }

    public void addNormalChildItem(String lTitle, String lSummary) {
        add(new DebugChildItem(lTitle, lSummary, LEVEL.NORMAL));
    }
}
