/*
 * Draws a fixed bar of 27 labels ("#" then A to Z), each in an equal slice of the view's height,
 * and turns touches into scrolls of the list given to setList. A touch picks a slice by its y
 * position, shows that label in a centred popup and scrolls to the first section of the list's
 * SectionIndexer whose label is at or after it. Lifting or cancelling the touch hides the popup.
 * The highlighted label, mCurrentLetter, is set both by setCurrentSection and by scrolling, and -1
 * means no label is highlighted.
 */
package com.lenovo.ideafriend.contacts.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * The alphabet bar beside the contact list: "#" and A to Z. Touching a letter scrolls the list
 * to the first contact of that letter (or of the next letter that has contacts) and shows the
 * letter large in a popup; the letter of the section at the top of the list is highlighted.
 */
public class BladeView extends View {
    /**
     * Index 0 is "#", which also stands for every section title that matches no other entry (see
     * indexOfLetter).
     */
    private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ListView mList;
    /**
     * Index into LETTERS of the highlighted label, or -1 for none.
     */
    private int mCurrentLetter = -1;
    private PopupWindow mPopupWindow;
    private TextView mPopupText;

    public BladeView(Context context) {
        this(context, null);
    }

    public BladeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BladeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                context.getResources().getDisplayMetrics()));
    }

    /** The list this bar scrolls; its adapter must be a {@link SectionIndexer}. */
    public void setList(ListView list) {
        mList = list;
    }

    /**
     * A ListView wraps its adapter in a HeaderViewListAdapter when it has header or footer views,
     * so the wrapped adapter is checked instead. Returns null when no list is set or the adapter
     * is not a SectionIndexer.
     */
    private SectionIndexer getIndexer() {
        if (mList == null) {
            return null;
        }
        ListAdapter adapter = mList.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
    }

    /** Highlights the letter of the list's section with the given index. */
    public void setCurrentSection(int section) {
        // Stays -1, which clears the highlight, when there is no indexer or the section index is
        // out of range.
        int letter = -1;
        final SectionIndexer indexer = getIndexer();
        if (indexer != null) {
            final Object[] sections = indexer.getSections();
            if (sections != null && section >= 0 && section < sections.length) {
                letter = indexOfLetter(String.valueOf(sections[section]));
            }
        }
        // Redraws only when the highlight actually moves.
        if (letter != mCurrentLetter) {
            mCurrentLetter = letter;
            invalidate();
        }
    }

    /**
     * Matches ignoring case, so a section titled "a" maps to "A". A title that matches nothing
     * falls back to 0, the "#" slot.
     */
    private static int indexOfLetter(String title) {
        for (int i = 0; i < LETTERS.length; i++) {
            if (LETTERS[i].equalsIgnoreCase(title)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float itemHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mCurrentLetter ? 0xff33b5e5 : 0xff808080);
            // Centres each label vertically in its slice. Ascent is negative, so subtracting half
            // of descent plus ascent puts the baseline below the slice's middle. With a height of
            // 540 each slice is 20 pixels, and "A" (i = 1) is centred at y 30.
            final float y = itemHeight * i + itemHeight / 2f
                    - (mPaint.descent() + mPaint.ascent()) / 2f;
            canvas.drawText(LETTERS[i], getWidth() / 2f, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Maps the touch to a slice, then clamps it so touches above or below the bar still
            // pick "#" or "Z". With a height of 540, y 100 gives 100 / 540 * 27 = 5, which is "E".
            int letter = (int) (event.getY() / getHeight() * LETTERS.length);
            letter = Math.max(0, Math.min(LETTERS.length - 1, letter));
            showPopup(LETTERS[letter]);
            scrollToLetter(letter);
            return true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dismissPopupWindow();
            return true;
        }
        return super.onTouchEvent(event);
    }

    /** Scrolls the list to the first section whose letter is the given one or after it. */
    private void scrollToLetter(int letter) {
        // A non-null indexer also means mList is set, so mList is used below without a check.
        final SectionIndexer indexer = getIndexer();
        if (indexer == null) {
            return;
        }
        final Object[] sections = indexer.getSections();
        if (sections == null) {
            return;
        }
        // Takes the sections to be in label order. When no section is at or after the touched
        // label, the list does not move and the highlight stays.
        for (int i = 0; i < sections.length; i++) {
            if (indexOfLetter(String.valueOf(sections[i])) >= letter) {
                final int position = indexer.getPositionForSection(i);
                if (position >= 0) {
                    // The indexer's positions count only the wrapped adapter's rows, so the list's
                    // header views are added to land on the same row in the ListView.
                    mList.setSelection(position + mList.getHeaderViewsCount());
                }
                // Highlights the label of the section reached, which can come after the touched
                // one.
                mCurrentLetter = indexOfLetter(String.valueOf(sections[i]));
                invalidate();
                return;
            }
        }
    }

    private void showPopup(String letter) {
        // The popup and its text view are built on the first touch and reused afterwards.
        if (mPopupWindow == null) {
            mPopupText = new TextView(getContext());
            mPopupText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
            mPopupText.setGravity(Gravity.CENTER);
            mPopupText.setBackgroundColor(0xcc333333);
            mPopupText.setTextColor(0xffffffff);
            final int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                    getResources().getDisplayMetrics());
            mPopupWindow = new PopupWindow(mPopupText, size, size);
        }
        mPopupText.setText(letter);
        // Shown only while the bar is attached to a window, because showAtLocation needs a window
        // token.
        if (!mPopupWindow.isShowing() && getWindowToken() != null) {
            mPopupWindow.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
        }
    }

    /** Hides the letter popup at once. */
    public void dismissPopupWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /** Hides the letter popup once the list stops scrolling. */
    public void stopShowStringPopupView() {
        dismissPopupWindow();
    }
}
