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
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

/**
 * The cell broadcast messages of one thread (content://cb/messages), oldest first, each with its
 * channel and time; opening the thread marks them read.
 */
public class CBMessageListActivity extends ListActivity {
    private static final String TAG = "CBMessageListActivity";

    public static final String THREAD_ID = "thread_id";

    private static final Uri CB_URI = Uri.parse("content://cb/messages");
    private static final String[] PROJECTION = new String[] {
        "_id", "body", "date", "channel_id", "read"
    };
    private static final int COLUMN_BODY = 1;
    private static final int COLUMN_DATE = 2;
    private static final int COLUMN_CHANNEL_ID = 3;
    private static final int COLUMN_READ = 4;
    private static final int MESSAGE_LIST_QUERY_TOKEN = 9701;

    private long mThreadId;
    private QueryHandler mQueryHandler;
    private CBMessageListAdapter mAdapter;

    public static Intent createIntent(Context context, long threadId) {
        Intent intent = new Intent(context, CBMessageListActivity.class);
        intent.putExtra(THREAD_ID, threadId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mThreadId = getIntent().getLongExtra(THREAD_ID, 0);
        mQueryHandler = new QueryHandler(getContentResolver());
        mAdapter = new CBMessageListAdapter(this);
        setListAdapter(mAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mQueryHandler.cancelOperation(MESSAGE_LIST_QUERY_TOKEN);
        String[] args = new String[] { String.valueOf(mThreadId) };
        mQueryHandler.startQuery(MESSAGE_LIST_QUERY_TOKEN, null, CB_URI, PROJECTION,
                "thread_id = ?", args, "date ASC");
        ContentValues values = new ContentValues(2);
        values.put("read", 1);
        values.put("seen", 1);
        mQueryHandler.startUpdate(0, null, CB_URI, values, "thread_id = ? AND read = 0", args);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mQueryHandler.cancelOperation(MESSAGE_LIST_QUERY_TOKEN);
        mAdapter.changeCursor(null);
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

    private static final class CBMessageListAdapter extends ResourceCursorAdapter {
        CBMessageListAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_2, null, 0);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView body = (TextView) view.findViewById(android.R.id.text1);
            TextView info = (TextView) view.findViewById(android.R.id.text2);
            body.setText(cursor.getString(COLUMN_BODY));
            body.setTypeface(null, cursor.getInt(COLUMN_READ) == 0
                    ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
            info.setText(context.getString(R.string.cb_channel, cursor.getInt(COLUMN_CHANNEL_ID))
                    + "  " + MessageUtils.formatTimeStampString(context, cursor.getLong(COLUMN_DATE)));
        }
    }
}
