/*
 * Renders one thread row from a Conversation and keeps it current. The list adapter calls bind
 * with each row's conversation. bind fills every view, then subscribes the row to contact updates
 * so that a recipient name arriving later rewrites the first line through onUpdate. unbind runs
 * when the row is scrapped or detached; it drops the subscription and the conversation, so later
 * updates are ignored. The checked state is held in a field and mirrored to the view's activated
 * state.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.mms.android.data.Contact;
import com.lenovo.ideafriend.mms.android.data.Conversation;
import com.lenovo.ideafriend.mms.android.util.SmileyParser;

/**
 * One row of the thread list: who, how many messages, a draft mark, the date, the snippet, and
 * the attachment and error marks. Unread threads are bold.
 */
public class ConversationListItem extends RelativeLayout implements Checkable,
        Contact.UpdateListener {
    private TextView mFromView;
    private TextView mDateView;
    private TextView mSnippetView;
    private View mAttachmentView;
    private View mErrorIndicator;
    /**
     * The conversation last bound. It is null after unbind, which makes onUpdate do nothing for
     * this row.
     */
    private Conversation mConversation;
    private boolean mChecked;

    public ConversationListItem(Context context) {
        super(context);
    }

    public ConversationListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mFromView = (TextView) findViewById(R.id.from);
        mDateView = (TextView) findViewById(R.id.date);
        mSnippetView = (TextView) findViewById(R.id.snippet);
        mAttachmentView = findViewById(R.id.attachment);
        mErrorIndicator = findViewById(R.id.error);
    }

    public Conversation getConversation() {
        return mConversation;
    }

    /** The names of the recipients, the message count when above one, and the draft mark. */
    public static CharSequence formatMessage(Context context, Conversation conv) {
        String from = conv.getRecipients().formatNames(", ");
        SpannableStringBuilder buf = new SpannableStringBuilder(from);
        // The count shows only when above one. For three messages to two recipients the text
        // becomes "A, B (3) ", with a trailing space before any draft mark.
        if (conv.getMessageCount() > 1) {
            buf.append(" (" + conv.getMessageCount() + ") ");
        }
        if (conv.hasDraft()) {
            buf.append(' ');
            // Recording the length before the label lets the colour span cover the draft label
            // alone, not the names.
            int before = buf.length();
            buf.append(context.getString(R.string.has_draft));
            buf.setSpan(new ForegroundColorSpan(
                    context.getResources().getColor(R.color.message_draft_color)),
                    before, buf.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Applied last, so the bold span covers the whole text: names, count and draft label
        // alike.
        if (conv.hasUnreadMessages()) {
            buf.setSpan(new StyleSpan(Typeface.BOLD), 0, buf.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return buf;
    }

    public final void bind(Context context, final Conversation conversation) {
        mConversation = conversation;
        mFromView.setText(formatMessage(context, conversation));
        mDateView.setText(MessageUtils.formatTimeStampString(context, conversation.getDate()));
        SmileyParser parser = SmileyParser.getInstance();
        String snippet = conversation.getSnippet();
        // Without a smiley parser the snippet is shown as plain text.
        mSnippetView.setText(parser != null ? parser.addSmileySpans(snippet, true) : snippet);
        mAttachmentView.setVisibility(conversation.hasAttachment() ? VISIBLE : GONE);
        mErrorIndicator.setVisibility(conversation.hasError() ? VISIBLE : GONE);
        setChecked(conversation.isChecked());
        // The listener stays registered until unbind, so a row that is rebound keeps receiving
        // updates for its new conversation.
        Contact.addListener(this);
    }

    public void unbind() {
        Contact.removeListener(this);
        mConversation = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unbind();
    }

    /** A recipient's name came in from the contacts: show it. */
    @Override
    public void onUpdate(final Contact updated) {
        // View.post moves the work onto the UI thread, the only thread that may touch the text
        // view.
        post(new Runnable() {
            public void run() {
                // The conversation is read when the runnable runs, not when the update came, so a
                // row rebound or unbound in the meantime checks its current conversation.
                Conversation conv = mConversation;
                if (conv != null && conv.getRecipients().contains(updated)) {
                    mFromView.setText(formatMessage(getContext(), conv));
                }
            }
        });
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        // The activated state lets the row's background show the selection in the multi-choice
        // list.
        setActivated(checked);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }
}
