/*
 * A list row that shrinks the list's selection highlight to its message part. The list asks the
 * row, through SelectionBoundsAdjuster, to adjust the rectangle it draws the selector in.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

public class MultiContactsListItem extends LinearLayout
                implements AbsListView.SelectionBoundsAdjuster {

    public MultiContactsListItem(Context context) {
        super(context);
    }

    public MultiContactsListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiContactsListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void adjustListItemSelectionBounds(Rect bounds) {

        // If several children are MessageListItem views, the last one's height is used. A height
        // of zero, meaning none was found or it is not laid out yet, leaves the bounds unchanged.
        int messageListItemHeight = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof MessageListItem) {
                messageListItemHeight = child.getHeight();
            }
        }
        if (messageListItemHeight != 0) {
            // Moves the top edge down so the selector covers only the bottom part of the row. For
            // example, a row 200 tall with a message child 150 tall moves the top down by 50.
            bounds.top += getHeight()- messageListItemHeight;
        }
    }
}
