/*
 * Lays out one row of dialer search results by hand, placing a contact badge, a call button with a
 * divider, and text fields inside a fixed-height frame. onFinishInflate caches the children, and
 * onMeasure pins the row height to a dimension read in the constructor. onLayout then uses one of
 * two arrangements. While DialtactsActivity.strDialedDigits is non-empty it shows the search
 * arrangement (name, pinyin, number, city); otherwise it shows the call-log arrangement (call
 * type, SIM operator, date, label and number). Vertical bounds come from the call-log
 * quick-contact padding dimensions, not the view's own top and bottom padding.
 */
package com.lenovo.ideafriend.call.dialpad;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.call.activities.DialtactsActivity;
import com.lenovo.ideafriend.call.common.CallUtils;
import com.lenovo.ideafriend.contacts.LenovoSimInfoView;

public class DialerSearchItemView extends FrameLayout {
    private static final String TAG = "DialerSearchListItem";

    /**
     * Static, so the values read by the most recently constructed row apply to every row;
     * onMeasure and onLayout use them.
     */
    private static int DialerSearchItemViewHeight = 0;
    private static int mListItemQuickContactPaddingTop;
    private static int mListItemQuickContactPaddingBottom;
    protected QuickContactBadge mQuickContactBadge;
    protected View mDivider;
    protected ImageView mCallType;
    protected TextView mName;
    protected TextView mNumber;
    protected TextView mLabelAndNumber;
    protected TextView mPinyin;
    protected TextView mDate;
    protected TextView mCity;
    protected ImageButton mCall;
    protected LenovoSimInfoView mOperator;

    public DialerSearchItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DialerSearchItemViewHeight = mContext.getResources().getDimensionPixelSize(
                R.dimen.dialer_search_item_view_initial_height);
        mListItemQuickContactPaddingTop = mContext.getResources().getDimensionPixelSize(
                R.dimen.calllog_list_item_quick_contact_padding_top);
        mListItemQuickContactPaddingBottom = mContext.getResources().getDimensionPixelSize(
                R.dimen.calllog_list_item_quick_contact_padding_bottom);
    }

    void log(String log) {
        CallUtils.logI(TAG + " " + log);
    }

    @Override
    protected void onFinishInflate() {
        mQuickContactBadge = (QuickContactBadge) findViewById(R.id.quick_contact_photo);
        mLabelAndNumber = (TextView) findViewById(R.id.labelAndNumber);
        mName = (TextView) findViewById(R.id.name);
        mCallType = (ImageView) findViewById(R.id.callType);
        mOperator = (LenovoSimInfoView) findViewById(R.id.operator);
        mDate = (TextView) findViewById(R.id.date);
        mDivider = findViewById(R.id.divider);
        mCall = (ImageButton) findViewById(R.id.call);
        mPinyin = (TextView) findViewById(R.id.pinyin);
        mNumber = (TextView) findViewById(R.id.number);
        mCity = (TextView) findViewById(R.id.city);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        log("changed = " + changed + " left = " + left + " top = " + top + " right = " + right
                + " bottom = " + bottom);
        int width, height;
        // Horizontal bounds use the view's own padding. Vertical bounds use the quick-contact
        // paddings read in the constructor.
        int parentLeft = mPaddingLeft;
        int parentRight = right - left - mPaddingRight;
        int parentTop = mListItemQuickContactPaddingTop;
        int parentBottom = bottom - top - mListItemQuickContactPaddingBottom;
        log("mPaddingTop = " + mPaddingTop + " mPaddingBottom = " + mPaddingBottom
                + " mPaddingLeft = " + mPaddingLeft + " mPaddingRight = " + mPaddingRight);
        log("parentTop = " + parentTop + " parentBottom = " + parentBottom);
        // left top
        width = mQuickContactBadge.getMeasuredWidth();
        height = mQuickContactBadge.getMeasuredHeight();
        // Centres the badge vertically. With bounds 10 and 90 and a 48-pixel badge, childTop is 10
        // + (80 - 48) / 2 = 26.
        int childTop = parentTop + (parentBottom - parentTop - height) / 2;
        int childLeft = parentLeft;
        mQuickContactBadge.layout(childLeft, childTop, childLeft + width, childTop + height);
        int quickContactBadgeRight = childLeft + width;

        // right top 1
        width = mCall.getMeasuredWidth()
                + mPaddingRight;
        height = mCall.getMeasuredHeight();
        childTop = parentTop + (parentBottom - parentTop - height) / 2;
        // fallback width when the call button has not been measured
        if (mCall.getMeasuredWidth() == 0) {
            width = 84;
        }
        // The call button is right-aligned at parentRight, with the right padding added to its
        // width. The divider is then placed directly to its left.
        childLeft = parentRight - width;
        mCall.layout(childLeft, childTop, childLeft + width, childTop + height);
        width = mDivider.getMeasuredWidth();
        height = mDivider.getMeasuredHeight();

        childTop = parentTop + (parentBottom - parentTop - height) / 2;
        childLeft -= width;
        mDivider.layout(childLeft, childTop, childLeft + width, childTop + height);

        FrameLayout.LayoutParams lp1 = null;
        FrameLayout.LayoutParams lp2 = null;
        width = mName.getMeasuredWidth();
        height = mName.getMeasuredHeight();
        lp1 = (FrameLayout.LayoutParams) mName.getLayoutParams();
        // The divider's left edge is kept so the date and label can later be right-aligned against
        // it.
        int DividerLeft = childLeft;
        FrameLayout.LayoutParams nameLp = lp1;
        childTop = parentTop;
        // The name sits at the top bound, just right of the badge. Its bottom and right edges
        // anchor the fields placed below and beside it.
        childLeft = quickContactBadgeRight + lp1.leftMargin;
        mName.layout(childLeft, childTop, childLeft + width, childTop + height);
        int nameBottom = childTop + height;
        int nameRight = childLeft + width;

        // Uses the shared dialed-digits text, so typing switches every row to the match
        // arrangement on its next layout.
        if (!TextUtils.isEmpty(DialtactsActivity.strDialedDigits)) {
            if (mPinyin.getVisibility() == VISIBLE) {
                width = mPinyin.getMeasuredWidth();
                height = mPinyin.getMeasuredHeight();
                lp1 = (FrameLayout.LayoutParams) mPinyin.getLayoutParams();
                childLeft = nameRight + lp1.leftMargin;
                childTop = parentTop + lp1.topMargin;
                mPinyin.layout(childLeft, childTop, childLeft + width, childTop + height);
            }
            if (mNumber.getVisibility() == VISIBLE) {
                width = mNumber.getMeasuredWidth();
                height = mNumber.getMeasuredHeight();
                // lp1 holds the pinyin's params if pinyin was visible, otherwise the name's. The
                // margin used for number and city therefore depends on pinyin visibility.
                childLeft = quickContactBadgeRight + lp1.leftMargin;
                childTop = nameBottom;
                mNumber.layout(childLeft, childTop, childLeft + width, childTop + height);
            }
            // labelRight comes from whichever child was placed last. The city therefore follows
            // the number, or the pinyin or name when the number is hidden.
            int labelRight = childLeft + width;
            if (mCity.getVisibility() == VISIBLE) {
                width = mCity.getMeasuredWidth();
                height = mCity.getMeasuredHeight();
                childLeft = labelRight + lp1.leftMargin;
                childTop = nameBottom;
                mCity.layout(childLeft, childTop, childLeft + width, childTop + height);
            }
        } else {
            // The call-log children are positioned only when the call-type icon is visible;
            // otherwise none of them is laid out in this pass.
            if (mCallType.getVisibility() == VISIBLE) {
                width = mCallType.getMeasuredWidth();
                height = mCallType.getMeasuredHeight();
                lp2 = (FrameLayout.LayoutParams) mCallType.getLayoutParams();
                // Call type and operator are bottom-aligned on parentBottom and flow rightward
                // from the badge. The date instead ends at the divider's left edge minus its right
                // margin.
                childTop = parentBottom - height;
                childLeft = quickContactBadgeRight + lp2.leftMargin;
                mCallType.layout(childLeft, childTop, childLeft + width, childTop + height);
                int callTypeRight = childLeft + width;

                width = mOperator.getMeasuredWidth();
                height = mOperator.getMeasuredHeight();
                lp2 = (FrameLayout.LayoutParams) mOperator.getLayoutParams();
                childTop = parentBottom - height;
                childLeft = callTypeRight + lp2.leftMargin;
                mOperator.layout(childLeft, childTop, childLeft + width, childTop + height);

                width = mDate.getMeasuredWidth();
                height = mDate.getMeasuredHeight();
                lp2 = (FrameLayout.LayoutParams) mDate.getLayoutParams();
                childTop = parentBottom - height;
                int childRight = DividerLeft - lp2.rightMargin;
                mDate.layout(childRight - width, childTop, childRight, childTop + height);

                if (mLabelAndNumber.getVisibility() == VISIBLE) {
                    width = mLabelAndNumber.getMeasuredWidth();
                    height = mLabelAndNumber.getMeasuredHeight();
                    lp2 = (FrameLayout.LayoutParams) mLabelAndNumber.getLayoutParams();
                    // The top is taken from the name's top margin alone, without adding parentTop.
                    childTop = nameLp.topMargin;
                    childRight = DividerLeft - lp2.rightMargin;
                    mLabelAndNumber.layout(childRight - width, childTop, childRight,
                            childTop + height);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = getSuggestedMinimumWidth();

        // super.onMeasure still runs so the children get the measured sizes onLayout reads; its
        // own dimensions are then replaced.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Width from the suggested minimum, height fixed to the item height.

        setMeasuredDimension(resolveSizeAndState(measuredWidth, widthMeasureSpec, 0),
                DialerSearchItemViewHeight);
    }
}
