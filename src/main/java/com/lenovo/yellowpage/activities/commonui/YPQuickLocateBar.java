/*
 * Draws a vertical index bar of "#" and A–Z, giving each letter an equal slice of the view height,
 * and lets the user drag along it to pick a letter. A touch maps to a slice, which is moved up to
 * the nearest letter found in the enabled-initial list, or to "#". The chosen letter is reported
 * to the OnTouchingLetterChangedListener, shown in the optional TextView popup, and drawn over a
 * filled oval. Between ACTION_DOWN and ACTION_UP, setSelectedInitial, which lets callers move the
 * highlight, is ignored.
 */
package com.lenovo.yellowpage.activities.commonui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

import java.util.ArrayList;
import java.util.Iterator;

public class YPQuickLocateBar extends View {
    // 特殊字符 # 和 26个字母
    public static final String[] INITIAL_ARRAY = {
            "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
                "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
    // 特殊字符的选中
    private static final int SPECIAL_INITIAL_INDEX = 0;

    /**
     * Initials that have data, compared case-insensitively. When null or empty, every letter
     * except "#" is drawn disabled and touches snap to "#".
     */
    private ArrayList<String> mEnableInitialList = null;
    private OnTouchingLetterChangedListener mOnTouchingLetterChangedListener;
    /**
     * Index into INITIAL_ARRAY of the highlighted letter, starting at "#".
     */
    private int mCurSelectIndex = SPECIAL_INITIAL_INDEX;

    private int mBarFontSize = getResources().getDimensionPixelSize(R.dimen.yp_quick_locate_bar_font_size);
    private int mIndicatorSize = getResources().getDimensionPixelSize(R.dimen.yp_quick_locate_bar_indicator);

    private Paint mEnableSectionPaint = null;
    private Paint mDisableSectionPaint = null;
    private Paint mIndicatorBgPaint = null;
    private Paint mIndicatorTextPaint = null;
    private RectF mIndicatorRectF = new RectF();

    private TextView mTextDialog;
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP; while set, setSelectedInitial does nothing.
     */
    private boolean mIsTouchUpdateFlag = false;

    public YPQuickLocateBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public YPQuickLocateBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public YPQuickLocateBar(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mEnableSectionPaint = new Paint();
        mEnableSectionPaint.setColor(getResources().getColor(R.color.yp_quick_locate_bar_font_color_enable));
        mEnableSectionPaint.setTypeface(Typeface.MONOSPACE);
        mEnableSectionPaint.setAntiAlias(true);
        mEnableSectionPaint.setTextAlign(Paint.Align.CENTER);
        mEnableSectionPaint.setTextSize(mBarFontSize);

        // The copy keeps the typeface, size and centring, so disabled letters differ only in
        // colour; the indicator text paint is derived the same way.
        mDisableSectionPaint = new Paint(mEnableSectionPaint);
        mDisableSectionPaint.setColor(getResources().getColor(R.color.yp_quick_locate_bar_font_color_disable));

        mIndicatorBgPaint = new Paint();
        mIndicatorBgPaint.setColor(getResources().getColor(R.color.yp_quick_locate_bar_indicator_bg_color));
        mIndicatorBgPaint.setAntiAlias(true);

        mIndicatorTextPaint = new Paint(mEnableSectionPaint);
        mIndicatorTextPaint.setColor(getResources().getColor(R.color.yp_quick_locate_bar_indicator_text_color));
    }

    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    public void setEnableInitialList(ArrayList<String> list) {
        mEnableInitialList = list;
    }

    /**
     * Null or empty input and a missing enabled list all count as disabled.
     */
    private boolean isEnableInitial(String s) {
        boolean result = false;
        if ((s == null) || s.isEmpty()) {
            return result;
        } else if ((mEnableInitialList == null) || (mEnableInitialList.size() <= 0)) {
            return result;
        }
        for (String initial : mEnableInitialList) {
            if ((initial != null) && initial.equalsIgnoreCase(s)) {
                result = true;
                break;
            }
        }
        return result;
    }

    private boolean isSpecailInitial(int index) {
        boolean result = false;
        if (index == SPECIAL_INITIAL_INDEX) {
            result = true;
        }
        return result;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Example: a 540 px tall bar gives 540 / 27 = 20 px per letter. baseY starts at the middle
        // of the first slice, lowered by half the measured width of "#".
        float itemHeight = (float) height / INITIAL_ARRAY.length;
        float baseX = width / 2F;
        float baseY = itemHeight / 2F + (mEnableSectionPaint.measureText(INITIAL_ARRAY[SPECIAL_INITIAL_INDEX]) / 2F);

        for (int i = 0; i < INITIAL_ARRAY.length; i++) {
            if (i == mCurSelectIndex) {
                // 选中字符
                mIndicatorRectF.left = baseX - mIndicatorSize / 2f;
                mIndicatorRectF.right = baseX + mIndicatorSize / 2f;
                // The oval is an mIndicatorSize circle centred in slice i. For example, slice 3
                // with 20 px slices and a 16 px indicator spans from 62 to 78.
                mIndicatorRectF.top = i * itemHeight + (itemHeight - mIndicatorSize) / 2f;
                mIndicatorRectF.bottom = mIndicatorRectF.top + mIndicatorSize;
                canvas.drawOval(mIndicatorRectF, mIndicatorBgPaint);
                // 在指示圆上画出选中的字母
                canvas.drawText(INITIAL_ARRAY[i], baseX, baseY, mIndicatorTextPaint);
            } else {
                // "#" is drawn enabled whether or not it is in the enabled list.
                if (isSpecailInitial(i)) {
                    // 特殊字母
                    canvas.drawText(INITIAL_ARRAY[i], baseX, baseY, mEnableSectionPaint);
                } else if (isEnableInitial(INITIAL_ARRAY[i])) {
                    // 有数据的字母
                    canvas.drawText(INITIAL_ARRAY[i], baseX, baseY, mEnableSectionPaint);
                } else {
                    // 无数据的字母
                    canvas.drawText(INITIAL_ARRAY[i], baseX, baseY, mDisableSectionPaint);
                }
            }
            // The baseline steps by one slice per letter, so every letter shares the same vertical
            // offset within its slice.
            baseY += itemHeight;
        }
    }

    /**
     * Clamps the raw slice to 0..26, then walks toward lower indices to the nearest enabled
     * letter. It stops above index 0, so "#" is the fallback. Example: touching slice 5 ("E") with
     * only "B" and "C" enabled returns 3 ("C").
     */
    private int getLatestEnableIndex(int curTouchIndex) {
        // 处理没有数据字母的处理
        curTouchIndex = curTouchIndex > 0 ? curTouchIndex : 0;
        // 触摸点超出底部时取最后一个字母
        curTouchIndex = Math.min(curTouchIndex, INITIAL_ARRAY.length - 1);
        for (int index = curTouchIndex; index > 0; index--) {
            if (isEnableInitial(INITIAL_ARRAY[index])) {
                return index;
            }
        }
        return SPECIAL_INITIAL_INDEX;
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        // y divided by the height gives a fraction of the bar, and multiplying by 27 gives the
        // slice. Example: y 250 on a 540 px bar gives 12 ("L"). Touches above or below the bar are
        // clamped afterwards.
        int curTouchIndex = (int) (y / getHeight() * INITIAL_ARRAY.length);
        curTouchIndex = getLatestEnableIndex(curTouchIndex);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mIsTouchUpdateFlag = true;
                mCurSelectIndex = -1;
                updateBarInPressMode(curTouchIndex);
                break;
            case MotionEvent.ACTION_UP:
                // Release restores the transparent background and hides the popup but keeps
                // mCurSelectIndex, so the last letter stays highlighted.
                setBackgroundResource(R.color.yp_transparent);
                invalidate();
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                mIsTouchUpdateFlag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move reports only when the snapped letter changes, so the listener is not
                // called repeatedly within one letter.
                if (mCurSelectIndex != curTouchIndex) {
                    updateBarInPressMode(curTouchIndex);
                }
                break;
            // Any other action takes the press path again for the current slice.
            default:
                updateBarInPressMode(curTouchIndex);
                break;
        }
        // Every event is consumed, so the bar keeps receiving the rest of the gesture.
        return true;
    }

    private void updateBarInPressMode(int curTouchIndex) {
        setBackgroundResource(R.color.yp_quick_locate_bar_bg_color);
        if ((curTouchIndex >= 0) && (curTouchIndex < INITIAL_ARRAY.length)) {
            if (mOnTouchingLetterChangedListener != null) {
                mOnTouchingLetterChangedListener.onTouchingLetterChanged(INITIAL_ARRAY[curTouchIndex]);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(INITIAL_ARRAY[curTouchIndex]);
                mTextDialog.setVisibility(View.VISIBLE);
            }
            this.mCurSelectIndex = curTouchIndex;
            invalidate();
        }
    }

    /**
     * Returns the last case-insensitive match, or 0 ("#") when the initial is not in the array.
     */
    private int getInitialIndex(String initial) {
        int index = 0;
        int arrayLen = INITIAL_ARRAY.length;
        for (int i = 0; i < arrayLen; i++) {
            if (INITIAL_ARRAY[i].equalsIgnoreCase(initial)) {
                index = i;
            }
        }
        return index;
    }

    public void resetSelectedInitial() {
        mCurSelectIndex = SPECIAL_INITIAL_INDEX;
        invalidate();
    }

    public void hideToast() {
        if (mTextDialog != null) {
            mTextDialog.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Moves the highlight without calling the listener. Null or empty input selects "#", and an
     * initial outside INITIAL_ARRAY also lands on "#" through getInitialIndex. The popup is shown
     * only when isNeedShowToast is true.
     */
    public void setSelectedInitial(String initial, boolean isNeedShowToast) {
        if (!mIsTouchUpdateFlag) {
            if ((initial == null) || (initial.isEmpty())) {
                mCurSelectIndex = SPECIAL_INITIAL_INDEX;
                invalidate();
            } else {
                String curSelectInitial = INITIAL_ARRAY[mCurSelectIndex];
                // Nothing is redrawn or shown when that letter is already selected.
                if (!curSelectInitial.equalsIgnoreCase(initial)) {
                    mCurSelectIndex = getInitialIndex(initial);
                    if (isNeedShowToast && (mTextDialog != null)) {
                        mTextDialog.setText(INITIAL_ARRAY[mCurSelectIndex]);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
            }
        }
    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.mOnTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

}
