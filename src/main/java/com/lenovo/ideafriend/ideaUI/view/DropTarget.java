package com.lenovo.ideafriend.ideaUI.view;

import android.graphics.Rect;

/**
 * A view of a DragLayer that a drag can pass over and end on. Its position tag is its slot in the
 * layer (the main layout's tabs keep it packed in the "mainlayout_tab_tag" preference).
 */
public interface DropTarget {

    boolean isDropEnabled();

    void onDrop(DragObject dragObject);

    void onDragEnter(DragObject dragObject);

    void onDragOver(DragObject dragObject);

    void onDragExit(DragObject dragObject);

    boolean acceptDrop(DragObject dragObject);

    void getLocationInDragLayer(int[] loc);

    void setPositionTag(Object tag);

    void setPositionTag(int tag);

    /**
     * DragLayer copies this into DragObject.dragInfo when a drag starts from this view.
     */
    int getPositionTag();

    int getPositionTag(int value);

    /**
     * This fills DragLayer's reused Rect, which is compared with touch points in the layer's
     * coordinates.
     */
    void getHitRect(Rect outRect);
}
