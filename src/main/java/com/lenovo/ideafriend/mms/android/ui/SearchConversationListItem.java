package com.lenovo.ideafriend.mms.android.ui;

import android.content.Context;
import android.provider.Telephony;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lenovo.ideafriend.ideaUI.slidingMenuFramework.SlidingWindow;
import com.lenovo.ideafriend.mms.android.data.Conversation;

/**
 * Search result row that lets the sliding window ask about the conversation it shows.
 */
public class SearchConversationListItem extends LinearLayout implements 
        SlidingWindow.SldingWindowTarget{
    private boolean mHasUnreadMessages = false;
    private Conversation mConversation;

    public SearchConversationListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchConversationListItem(Context context) {
        super(context);
    }
    
    public void setConversation(Conversation conversation){
        mConversation = conversation;
    }

    @Override
    public boolean isSupportSliding() {
        return true;
    }

    public void setHasUnreadMessages(boolean hasUnreadMessages){
        mHasUnreadMessages = hasUnreadMessages;
    }
    
    @Override
    public boolean isHasRead() {
        // Returns the stored flag as it was set, true when the conversation has unread messages.
        return mHasUnreadMessages;
    }

    @Override
    public boolean isMoreNumber() {
        boolean isMoreNumberT = false;
        if (mConversation != null) {
            // The first recipient is read before the size check, so an empty recipient list throws
            // here.
            String number = mConversation.getRecipients().get(0).getNumber();
            isMoreNumberT = mConversation.getRecipients().size() > 1
                    || (null != number
                    && (Telephony.Mms.isEmailAddress(number) || !Telephony.Mms.isPhoneNumber(number)));
        }
        return isMoreNumberT;
    }
}
