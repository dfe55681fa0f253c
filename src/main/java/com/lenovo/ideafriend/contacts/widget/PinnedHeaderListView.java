/*
 * Draws a strip over the list's rows holding the title of the section of the first visible row,
 * taken from the adapter's SectionIndexer. The strip is painted after the children in dispatchDraw
 * so it covers them. onScrollChanged asks for a redraw so the strip follows scrolling.
 */
package com.lenovo.ideafriend.contacts.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;

/**
 * A list whose adapter is divided into sections (a {@link SectionIndexer}): the title of the
 * section at the top of the list stays pinned there while the list scrolls, and is pushed up by
 * the next section's first row.
 */
public class PinnedHeaderListView extends AutoScrollListView {
    private final Paint mHeaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PinnedHeaderListView(Context context) {
        this(context, null);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        // Passes the theme's list view style so the list is styled like a plain ListView.
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mHeaderPaint.setColor(0xffe0e0e0);
        mTextPaint.setColor(0xff33b5e5);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * The indexer is the adapter inside the HeaderViewListAdapter that a list with header or
     * footer views uses.
     */
    private SectionIndexer getIndexer() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        final SectionIndexer indexer = getIndexer();
        if (indexer == null || getChildCount() == 0) {
            return;
        }
        // Indexer positions leave out the list's header views. A negative value means a header
        // view is at the top, and no title is drawn then.
        final int first = getFirstVisiblePosition() - getHeaderViewsCount();
        if (first < 0) {
            return;
        }
        final int section = indexer.getSectionForPosition(first);
        final Object[] sections = indexer.getSections();
        if (section < 0 || sections == null || section >= sections.length) {
            return;
        }
        // The strip is 1.6 times the text size, for example 32 pixels for 20-pixel text. The text
        // starts half a strip height in from the left padding.
        final int height = (int) (mTextPaint.getTextSize() * 1.6f);
        int top = 0;
        // The next section's first row pushes the pinned title up.
        final int nextStart = indexer.getPositionForSection(section + 1);
        // When the second visible row starts the next section, the strip is pushed up by it. A
        // second-row top of 20 with a height of 32 gives top = -12. Once that row is lower than
        // the strip's height, top stays 0.
        if (nextStart == first + 1 && getChildCount() > 1) {
            top = Math.min(0, getChildAt(1).getTop() - height);
        }
        canvas.drawRect(0, top, getWidth(), top + height, mHeaderPaint);
        canvas.drawText(String.valueOf(sections[section]), getPaddingLeft() + height / 2f,
                top + height / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        invalidate();
    }
}
