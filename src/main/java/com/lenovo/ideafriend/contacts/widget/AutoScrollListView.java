package com.lenovo.ideafriend.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import com.lenovo.ideafriend.ideaUI.view.LenovoReverseListView;

/**
 * A list of the app (LenovoReverseListView, as the row slide takes it) that can bring a requested
 * position onto the screen once it is laid out.
 */
public class AutoScrollListView extends LenovoReverseListView {
    /** Where the requested position is put: a third of the way down the list. */
    private static final float PREFERRED_SELECTION_OFFSET_FROM_TOP = 0.33f;

    /**
     * -1 means no position is waiting to be brought on screen.
     */
    private int mRequestedScrollPosition = -1;
    private boolean mSmoothScrollRequested;

    public AutoScrollListView(Context context) {
        super(context);
    }

    public AutoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Brings the position on screen at the next layout, smoothly if asked. */
    public void requestPositionToScreen(int position, boolean smoothScroll) {
        mRequestedScrollPosition = position;
        mSmoothScrollRequested = smoothScroll;
        requestLayout();
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        if (mRequestedScrollPosition == -1) {
            return;
        }
        final int position = mRequestedScrollPosition;
        // The request is cleared before scrolling, so the layout that the scroll itself causes
        // does not act on it again.
        mRequestedScrollPosition = -1;

        // The first visible row counts as off screen, so a request for it is still moved to the
        // preferred offset.
        final int firstPosition = getFirstVisiblePosition() + 1;
        final int lastPosition = getLastVisiblePosition();
        if (position >= firstPosition && position <= lastPosition) {
            return; // Already on screen
        }
        // For example, a list 900 px high puts the row 297 px below its top.
        final int offset = (int) (getHeight() * PREFERRED_SELECTION_OFFSET_FROM_TOP);
        if (!mSmoothScrollRequested) {
            setSelectionFromTop(position, offset);
            // Since we have changed the scrolling position, we need to redo child layout
            super.layoutChildren();
        } else {
            smoothScrollToPositionFromTop(position, offset);
        }
    }
}
