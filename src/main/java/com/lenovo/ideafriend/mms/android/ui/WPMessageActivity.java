package com.lenovo.ideafriend.mms.android.ui;

import android.app.ListActivity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;

import com.lenovo.ideafriend.R;

/**
 * The messages of one WAP push thread (content://wappush), oldest first; opening it marks them
 * read. A tap on a message with a link asks whether to open it (SiWapPushPromptActivity).
 */
public class WPMessageActivity extends ListActivity {
    private static final String TAG = "WPMessageActivity";

    /**
     * Intent extra holding the thread id; createIntent sets it, and a missing extra reads as 0.
     */
    public static final String THREAD_ID = "thread_id";

    private static final Uri WAPPUSH_URI = Uri.parse("content://wappush");
    private static final String[] PROJECTION = new String[] {
        "_id", "thread_id", "address", "text", "url", "date", "type", "locked", "read"
    };
    /**
     * Token shared by startQuery and the cancel calls, so that a new query can drop one still
     * waiting.
     */
    private static final int MESSAGE_LIST_QUERY_TOKEN = 9601;

    private long mThreadId;
    private QueryHandler mQueryHandler;
    private WPMessageListAdapter mAdapter;

    public static Intent createIntent(Context context, long threadId) {
        Intent intent = new Intent(context, WPMessageActivity.class);
        intent.putExtra(THREAD_ID, threadId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wp_message_list_screen);
        mThreadId = getIntent().getLongExtra(THREAD_ID, 0);
        mQueryHandler = new QueryHandler(getContentResolver());
        mAdapter = new WPMessageListAdapter(this);
        setListAdapter(mAdapter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent keeps getIntent in step with the thread now shown.
        setIntent(intent);
        mThreadId = intent.getLongExtra(THREAD_ID, 0);
        startQuery();
        markAsRead();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, so the list and the read state are refreshed
        // each time.
        startQuery();
        markAsRead();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A query not yet started is dropped; changeCursor(null) then closes the adapter's cursor.
        mQueryHandler.cancelOperation(MESSAGE_LIST_QUERY_TOKEN);
        mAdapter.changeCursor(null);
    }

    private void startQuery() {
        // Drops a query for the previous thread that has not started yet, so an older result is
        // less likely to replace the new one.
        mQueryHandler.cancelOperation(MESSAGE_LIST_QUERY_TOKEN);
        mQueryHandler.startQuery(MESSAGE_LIST_QUERY_TOKEN, null, WAPPUSH_URI, PROJECTION,
                "thread_id = ?", new String[] { String.valueOf(mThreadId) }, "date ASC");
    }

    private void markAsRead() {
        ContentValues values = new ContentValues(2);
        values.put("read", 1);
        values.put("seen", 1);
        // The read = 0 clause limits the update to unread rows; with token 0 and no completion
        // callback, the result is not used.
        mQueryHandler.startUpdate(0, null, WAPPUSH_URI, values,
                "thread_id = ? AND read = 0", new String[] { String.valueOf(mThreadId) });
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The row view must be a WPMessageListItem, as bindView also assumes; a row without a url
        // does nothing.
        WPMessageItem item = ((WPMessageListItem) v).getMessageItem();
        if (item == null || TextUtils.isEmpty(item.mUrl)) {
            return;
        }
        Intent intent = new Intent(this, SiWapPushPromptActivity.class);
        intent.putExtra(SiWapPushPromptActivity.EXTRA_URL, item.mUrl);
        intent.putExtra(SiWapPushPromptActivity.EXTRA_ADDR, item.mAddress);
        startActivity(intent);
    }

    private final class QueryHandler extends AsyncQueryHandler {
        QueryHandler(ContentResolver resolver) {
            super(resolver);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            if (isFinishing()) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            mAdapter.changeCursor(cursor);
        }
    }

    private static final class WPMessageListAdapter extends CursorAdapter {
        WPMessageListAdapter(Context context) {
            // With flags 0 there is no content observer, so new pushes appear only after the next
            // startQuery.
            super(context, null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.wp_message_list_item, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((WPMessageListItem) view).bind(new WPMessageItem(cursor));
        }
    }
}
