package com.lenovo.ideafriend.ideaUI.view;

/**
 * What is being dragged in a DragLayer: dragInfo starts as the dragged view's position tag and is
 * swapped with each drop target the drag enters (DropTargetTextView.onDragEnter).
 */
public class DragObject {
    /**
     * After onLongClick this is an Integer, boxed from getPositionTag.
     */
    public Object dragInfo;
}
