/*
 * Draws one message row from a MessageItem. onFinishInflate finds the child views once, so the row
 * must come from a layout holding them. bind is called on each recycle and sets everything again:
 * side, bubble, body, date and status. The Handler passed in is only stored for the row to use.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.mms.android.util.SmileyParser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One message in a thread: its text (smileys drawn, the searched words in bold), the time and
 * its state (sending, failed, delivered, locked), in a bubble of the chosen style. Sent messages
 * stand on the right, received ones on the left.
 */
public class MessageListItem extends LinearLayout {
    /** The bubbles of the styles of SetChatBubbleStyleActivity.STYLES, in its order. */
    private static final int[] BUBBLES = new int[] {
            R.drawable.bubble_default,
            R.drawable.bubble_1};

    private View mBubble;
    private TextView mBodyTextView;
    private TextView mDateView;
    private TextView mStatusView;
    private MessageItem mMessageItem;
    private Handler mHandler;

    public MessageListItem(Context context) {
        super(context);
    }

    public MessageListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mBubble = findViewById(R.id.msg_bubble);
        mBodyTextView = (TextView) findViewById(R.id.msg_body);
        mDateView = (TextView) findViewById(R.id.msg_date);
        mStatusView = (TextView) findViewById(R.id.msg_status);
    }

    public MessageItem getMessageItem() {
        return mMessageItem;
    }

    public void setMsgListItemHandler(Handler handler) {
        mHandler = handler;
    }

    public void bind(MessageItem msgItem, Pattern highlight) {
        mMessageItem = msgItem;
        // Received messages go left; every other box, including sent, outbox and failed, goes
        // right.
        setGravity(msgItem.isReceivedMessage() ? Gravity.LEFT : Gravity.RIGHT);
        int style = MessageUtils.getSelectedBubbleStyle(getContext());
        // A saved style outside the table falls back to the first bubble. For example, style 5
        // with two bubbles uses bubble_default.
        mBubble.setBackgroundResource(BUBBLES[style >= 0 && style < BUBBLES.length ? style : 0]);

        String body = msgItem.getBody() == null ? "" : msgItem.getBody();
        SmileyParser parser = SmileyParser.getInstance();
        // Smiley spans are added first and highlighting after, so the bold ranges come from the
        // text in buf.
        SpannableStringBuilder buf = new SpannableStringBuilder(
                parser != null ? parser.addSmileySpans(body, false) : body);
        if (highlight != null) {
            // Every match of the search pattern is made bold, not only the first.
            Matcher m = highlight.matcher(buf.toString());
            while (m.find()) {
                buf.setSpan(new StyleSpan(Typeface.BOLD), m.start(), m.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        mBodyTextView.setText(buf);
        mDateView.setText(msgItem.getTimestamp());

        // Only one state shows, in this order: failed, then sending, then delivered. A message
        // with none of these hides the status view.
        int status = 0;
        if (msgItem.isFailedMessage()) {
            status = R.string.message_state_failed;
        } else if (msgItem.isOutgoingMessage()) {
            status = R.string.message_state_sending;
        } else if (msgItem.getDeliveryStatus() == MessageItem.DeliveryStatus.RECEIVED) {
            status = R.string.message_state_delivered;
        }
        if (status != 0) {
            mStatusView.setText(status);
            mStatusView.setVisibility(View.VISIBLE);
        } else {
            mStatusView.setVisibility(View.GONE);
        }
    }
}
