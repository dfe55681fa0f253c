package com.lenovo.ideafriend.mms.android.ui;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Telephony.Threads;
import android.view.View;
import android.widget.ListView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.mms.android.data.Conversation;
import com.lenovo.ideafriend.mms.android.util.DraftCache;

/**
 * The plain list of all threads (the messaging home of the builds without the tab activity):
 * newest first, pinned ones on top; a tap opens the thread.
 */
public class ConversationList extends ListActivity implements DraftCache.OnDraftChangedListener {
    private static final String TAG = "ConversationList";

    private static final int THREAD_LIST_QUERY_TOKEN = 1701;

    private static final String COMPOSE_CLASS =
            "com.lenovo.ideafriend.mms.android.ui.ComposeMessageActivity";

    private ThreadListQueryHandler mQueryHandler;
    private ConversationListAdapter mListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation_list_screen);
        mQueryHandler = new ThreadListQueryHandler(getContentResolver());
        mListAdapter = new ConversationListAdapter(this, null);
        setListAdapter(mListAdapter);
        getListView().setEmptyView(findViewById(R.id.empty));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The draft listener lives only between onStart and onStop, so draft changes requery the
        // list only while it is visible.
        DraftCache.getInstance().addOnDraftChangedListener(this);
        // Requeried on every start, so changes made while the list was stopped show up.
        startAsyncQuery();
    }

    @Override
    protected void onStop() {
        super.onStop();
        DraftCache.getInstance().removeOnDraftChangedListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null closes the adapter's last cursor with the activity.
        mListAdapter.changeCursor(null);
    }

    @Override
    public void onDraftChanged(long threadId, boolean hasDraft) {
        // Requery on the handler's thread, whoever tells of the change.
        mQueryHandler.post(new Runnable() {
            public void run() {
                startAsyncQuery();
            }
        });
    }

    private void startAsyncQuery() {
        Conversation.startQuery(mQueryHandler, THREAD_LIST_QUERY_TOKEN, null);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter's item is its cursor moved to that row; null when the position has no row.
        Cursor cursor = (Cursor) getListView().getItemAtPosition(position);
        if (cursor == null) {
            return;
        }
        Conversation conv = Conversation.from(this, cursor);
        long threadId = conv.getThreadId();
        Intent intent = new Intent(Intent.ACTION_VIEW,
                ContentUris.withAppendedId(Threads.CONTENT_URI, threadId));
        intent.setClassName(this, COMPOSE_CLASS);
        // The thread id goes both in the data uri and as an extra.
        intent.putExtra("thread_id", threadId);
        startActivity(intent);
    }

    private final class ThreadListQueryHandler extends BaseProgressQueryHandler {
        public ThreadListQueryHandler(ContentResolver contentResolver) {
            super(contentResolver);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            if (token == THREAD_LIST_QUERY_TOKEN) {
                // A query that completes while the activity finishes has no adapter to own its
                // cursor, so it is closed here.
                if (isFinishing()) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    return;
                }
                Conversation.removeInvalidCache(cursor);
                mListAdapter.changeCursor(cursor);
            } else if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * A query handler that can show a progress dialog while its operations (such as deleting
     * several threads) complete one by one.
     */
    public abstract static class BaseProgressQueryHandler extends AsyncQueryHandler {
        private ProgressDialog mDialog;
        private int mProgress;

        public BaseProgressQueryHandler(ContentResolver resolver) {
            super(resolver);
        }

        /**
         * Sets the progress dialog. Passing null will stop the progress dialog from showing.
         */
        public void setProgressDialog(ProgressDialog dialog) {
            mDialog = dialog;
        }

        /** The number of operations to wait for; the dialog closes when they all completed. */
        public void setMax(int max) {
            mProgress = max;
        }

        public void showProgressDialog() {
            if (mDialog != null) {
                mDialog.show();
            }
        }

        /** One operation completed; true when it was the last one. */
        protected boolean progress() {
            if (mDialog != null) {
                // Counts down only while a dialog is set. After setMax(3) the third call returns
                // true, and so does every call after it, because of the "<= 0".
                return --mProgress <= 0;
            }
            // With no dialog the last operation is never reported.
            return false;
        }

        protected void dismissProgressDialog() {
            if (mDialog == null) {
                return;
            }
            try {
                mDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The window of the dialog is already gone.
            }
            // Cleared, so later dismiss calls do nothing and progress() returns false until a new
            // dialog is set.
            mDialog = null;
        }
    }
}
