/*
 * Shows the messages of one thread in a list pane. Callers set a thread id, and each start or
 * thread switch runs an asynchronous query on the conversations provider for that thread, whose
 * cursor goes to the list adapter. Each query carries its thread id as the cookie, so a late reply
 * for an older thread is thrown away instead of replacing the newer list. The thread id,
 * conversation type and fragment id are saved and restored with the instance state. Deleting or
 * clearing the shown thread ends any selection and empties the list.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.widget.ListView;

import com.lenovo.ideafriend.mms.android.data.Conversation;

/**
 * The right pane of the messaging home in the two-pane layout: the messages of the thread chosen
 * in the conversation list, oldest first. A long press starts the multi-select delete, during
 * which the pane takes the whole screen.
 */
public class ConversationDetailFragment extends MessageSelectListFragment {
    private static final String TAG = "ConversationDetailFragment";

    private static final String THREAD_ID_KEY = "CONVERSATION_DETAIL_THREAD_ID_KEY";
    private static final String CONVERSATION_TYPE_KEY = "CONVERSATION_DETAIL_TYPE_KEY";
    private static final String FRAGMENT_ID_KEY = "CONVERSATION_DETAIL_ID_KEY";

    /**
     * Token that cancelOperation uses to drop a pending message-list query before a new one starts
     * or when the fragment is destroyed.
     */
    private static final int MESSAGE_LIST_QUERY_TOKEN = 9527;
    private static final Uri CONVERSATIONS_URI = Uri.parse("content://mms-sms/conversations");

    private long mThreadId = 0;
    /** The kind of list the thread was chosen in (all, contacts, strangers, unread, filed). */
    private int mConversationType = 0;
    private Conversation mConversation;
    private MessageListAdapter mMsgListAdapter;
    private MessageQueryHandler mQueryHandler;

    /** Sets the thread to show; the list is loaded when the fragment starts. */
    public void setThreadId(long threadId, int conversationType) {
        mThreadId = threadId;
        mConversationType = conversationType;
        // Clearing the cache makes getConversation load the new thread on its next call.
        mConversation = null;
    }

    /** Shows another thread in this pane at once. */
    public void updateConversataion(long threadId, int conversationType) {
        // Ends any running selection first, so rows selected in the old thread's list don't carry
        // over to the new one.
        if (mActionMode != null) {
            mActionMode.finish();
        }
        setThreadId(threadId, conversationType);
        startMsgListQuery();
    }

    public Conversation getConversation() {
        // Loads lazily, and only once a real thread (id above zero) is set and the activity is
        // attached. The result stays cached until the thread changes.
        if (mConversation == null && mThreadId > 0 && mActivity != null) {
            mConversation = Conversation.get(mActivity, mThreadId, true);
        }
        return mConversation;
    }

    public void onConversationDeleted(long threadId) {
        // Deleting any other thread leaves this pane as it is.
        if (threadId == mThreadId) {
            clearConversation();
        }
    }

    public void onAllConversationDeleted() {
        clearConversation();
    }

    private void clearConversation() {
        if (mActionMode != null) {
            mActionMode.finish();
        }
        // Zero means no thread, so startMsgListQuery empties the list instead of querying.
        mThreadId = 0;
        mConversation = null;
        startMsgListQuery();
    }

    public void setListViewItemLongClickable(boolean longClickable) {
        // Without a view, getListView cannot be used, so the call does nothing before the view
        // exists or after it is gone.
        if (getView() != null) {
            getListView().setLongClickable(longClickable);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored values replace any set through setThreadId; a missing key keeps the current
            // field.
            mThreadId = savedInstanceState.getLong(THREAD_ID_KEY, mThreadId);
            mConversationType = savedInstanceState.getInt(CONVERSATION_TYPE_KEY, mConversationType);
            mFragmentId = savedInstanceState.getInt(FRAGMENT_ID_KEY, mFragmentId);
        }
        mQueryHandler = new MessageQueryHandler(mActivity.getContentResolver());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ListView listView = getListView();
        mMsgListAdapter = new MessageListAdapter(mActivity, null, listView, true, null);
        // page 2: the message pane takes the whole screen while selecting
        setMultiChoiceDelete(listView, 2);
        // The list fills from the bottom, so the newest messages stay in view.
        listView.setStackFromBottom(true);
        setListAdapter(mMsgListAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        startMsgListQuery();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mQueryHandler.cancelOperation(MESSAGE_LIST_QUERY_TOKEN);
        if (mMsgListAdapter != null) {
            // Detaches the cursor from the adapter as the fragment goes away.
            mMsgListAdapter.changeCursor(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(THREAD_ID_KEY, mThreadId);
        outState.putInt(CONVERSATION_TYPE_KEY, mConversationType);
        outState.putInt(FRAGMENT_ID_KEY, mFragmentId);
    }

    private void startMsgListQuery() {
        // Before onCreate and onActivityCreated have built the handler and adapter, nothing runs.
        // onStart issues the query later.
        if (mQueryHandler == null || mMsgListAdapter == null) {
            return;
        }
        mQueryHandler.cancelOperation(MESSAGE_LIST_QUERY_TOKEN);
        if (mThreadId <= 0) {
            mMsgListAdapter.changeCursor(null);
            return;
        }
        // Example: switching from thread 5 to 8 while 5's query is still running cancels it; if
        // its reply still arrives, cookie 5 differs from 8 and it is dropped.
        mQueryHandler.startQuery(MESSAGE_LIST_QUERY_TOKEN, mThreadId,
                ContentUris.withAppendedId(CONVERSATIONS_URI, mThreadId),
                MessageListAdapter.PROJECTION, null, null, null);
    }

    @Override
    Uri getMessageUri(Cursor cursor) {
        // Rows whose type column is "mms" map to the MMS provider, and any other type maps to SMS.
        // For example, an SMS row with id 42 gives the SMS content URI ending in /42.
        Uri base = "mms".equals(cursor.getString(MessageListAdapter.COLUMN_MSG_TYPE))
                ? Telephony.Mms.CONTENT_URI : Telephony.Sms.CONTENT_URI;
        return ContentUris.withAppendedId(base, cursor.getLong(MessageListAdapter.COLUMN_ID));
    }

    private final class MessageQueryHandler extends AsyncQueryHandler {
        MessageQueryHandler(ContentResolver resolver) {
            super(resolver);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // a reply for a thread no longer shown is dropped
            if (!isAdded() || cookie == null || (Long) cookie != mThreadId) {
                // A dropped cursor has no other owner, so it is closed here.
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            mMsgListAdapter.changeCursor(cursor);
            // The listener receives the new row count, or 0 when the query returned no cursor.
            if (mListUpdateListener != null) {
                mListUpdateListener.onListUpdate(ConversationDetailFragment.this,
                        cursor == null ? 0 : cursor.getCount());
            }
        }
    }
}
