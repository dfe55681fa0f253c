/*
 * A list row that shows one WAP push message: onFinishInflate finds its three text views, then
 * bind fills them from a WPMessageItem and remembers that item for getMessageItem.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

/**
 * A row of the WAP push thread: the text, the link and the time of one message (unread ones in
 * bold).
 */
public class WPMessageListItem extends LinearLayout {
    private TextView mBodyView;
    private TextView mUrlView;
    private TextView mDateView;
    private WPMessageItem mMessageItem;

    public WPMessageListItem(Context context) {
        super(context);
    }

    public WPMessageListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mBodyView = (TextView) findViewById(R.id.wp_text_view);
        mUrlView = (TextView) findViewById(R.id.wp_url_view);
        mDateView = (TextView) findViewById(R.id.wp_date_view);
    }

    /**
     * Needs inflation to have set the views first; a reused row is simply rebound, and its
     * typeface goes back to normal when the new message is read.
     */
    public void bind(WPMessageItem item) {
        mMessageItem = item;
        mBodyView.setText(item.mBody);
        mBodyView.setTypeface(null, item.mRead ? Typeface.NORMAL : Typeface.BOLD);
        mUrlView.setText(item.mUrl);
        mDateView.setText(MessageUtils.formatTimeStampString(getContext(), item.mDate));
    }

    /**
     * Null until bind is first called.
     */
    public WPMessageItem getMessageItem() {
        return mMessageItem;
    }
}
