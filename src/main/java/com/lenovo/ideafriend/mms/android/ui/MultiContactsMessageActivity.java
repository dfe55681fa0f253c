/*
 * Shows in one list every message exchanged with a set of phone numbers, passed in the
 * "recipients" extra as a semicolon-separated string. The numbers become a quoted IN list, with
 * and without the +86 prefix, which is formatted into SELECTION and stored in mFinalSelection.
 * startMsgListQuery then runs an asynchronous query on the complete-conversations URI through
 * BackgroundQueryHandler. Its onQueryComplete hands the cursor to MessageListAdapter and switches
 * the empty view on or off. The query runs again on onStart, on a new intent and when the adapter
 * reports a content change, and the list background follows the current theme on every resume.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SqliteWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.mms.lenovo.theme.ThemeUtils;

import java.util.regex.Pattern;

public class MultiContactsMessageActivity extends LenovoReaperActivity {

    private static final String TAG = "Mms/MultiContacts";
    /**
     * The same token is used to start and to cancel the query, so a newer request can drop an
     * older pending one.
     */
    private static final int MESSAGE_LIST_QUERY_TOKEN = 1000;
    private static final Uri CONTENT_URI = Uri.withAppendedPath(
            Telephony.MmsSms.CONTENT_URI, "complete-conversations");
    /**
     * The %s receives the list from getSelectionArgs. A thread matches when its recipient_ids
     * equals the _id of a canonical address in that list, and the rows of all matching threads are
     * returned.
     */
    private static final String SELECTION = "thread_id in (select threads._id from threads, canonical_addresses where canonical_addresses.address in(%s) AND canonical_addresses._id = threads.recipient_ids)";
    private MessageListAdapter mMsgListAdapter;

    private BackgroundQueryHandler mBackgroundQueryHandler;

    private MessageListView mMsgListView;

    private String mFinalSelection = null;

    private View mEmptyView;

    private static int CHANGE_SCROLL_LISTENER_MIN_CURSOR_COUNT = 100;

    private MyScrollListener mScrollListener = new MyScrollListener(
            CHANGE_SCROLL_LISTENER_MIN_CURSOR_COUNT, "MessageList_Scroll_Tread");

    /**
     * The bitmap of the custom theme background now on the list, kept so it can be recycled when
     * replaced or when the activity is destroyed.
     */
    private Bitmap mListViewBackgroundBitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String recipientsStr = intent.getStringExtra("recipients");

        // With no recipients there is nothing to query, so the activity closes before inflating
        // the layout or creating the query handler. onDestroy checks the adapter for null because
        // of this path.
        if (recipientsStr == null || recipientsStr.length() == 0) {
            finish();
            return;
        }

        setContentView(R.layout.multi_contacts_message_activity);
        setProgressBarVisibility(false);

        // Must run before initMessageList, which uses mMsgListView and mEmptyView.
        initResourceRefs();
        initMessageList();

        String selectionArgs = getSelectionArgs(recipientsStr);

        mFinalSelection = String.format(SELECTION, selectionArgs);
        // No query starts here; the first one comes from onStart, which follows onCreate.
        mBackgroundQueryHandler = new BackgroundQueryHandler(getContentResolver());

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String recipientsStr = intent.getStringExtra("recipients");
        // A missing extra keeps the current selection and list as they are.
        if (recipientsStr == null) {
            return;
        }

        String selectionArgs = getSelectionArgs(recipientsStr);

        mFinalSelection = String.format(SELECTION, selectionArgs);
        startMsgListQuery(0);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Queries again each time the activity becomes visible, so changes made while it was
        // stopped appear.
        startMsgListQuery(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        updateListViewBackground();
    }

    // Builds a quoted address list matching each recipient with and without the +86 prefix
    private String getSelectionArgs(String recipientsStr) {
        // For example, "123;+86456" gives '+86123', '123', '+86456', '456'. sqlEscapeString wraps
        // each value in single quotes and doubles any quote inside it.
        String result = "";

        String[] recipients = recipientsStr.split(";");

        for (int i = 0; i < recipients.length; i++) {
            String addressString = recipients[i];
            // Empty pieces, such as those between two adjacent ';', are skipped.
            if (addressString.length() == 0)
                continue;

            if (i != 0)
                result += ", ";

            if (addressString.startsWith("+86")) {
                result += DatabaseUtils.sqlEscapeString(addressString) + ", "
                        + DatabaseUtils.sqlEscapeString(addressString.substring(3));
            } else {
                result += DatabaseUtils.sqlEscapeString("+86" + addressString) + ", "
                        + DatabaseUtils.sqlEscapeString(addressString);
            }
        }

        return result;
    }

    private void initResourceRefs() {
        mMsgListView = (MessageListView) findViewById(R.id.history);
        mMsgListView.setDivider(null);
        mMsgListView.setClipToPadding(false);
        mMsgListView.setClipChildren(false);

        mEmptyView = findViewById(R.id.empty);
    }

    private void startMsgListQuery(int delay) {
        Log.v(TAG, "startMsgListQuery,timeout=" + delay);

        // Drops a pending query with this token that has not run yet, so the newest selection
        // wins.
        mBackgroundQueryHandler.cancelOperation(MESSAGE_LIST_QUERY_TOKEN);
        try {
            // Posted even when the delay is 0, so startQuery runs later on the handler.
            // mFinalSelection is read when the runnable runs, not when it is posted.
            mBackgroundQueryHandler.postDelayed(new Runnable() {
                public void run() {
                    mBackgroundQueryHandler.startQuery(MESSAGE_LIST_QUERY_TOKEN,
                            9527, CONTENT_URI,
                            MessageListAdapter.PROJECTION, mFinalSelection, null,
                            "thread_id, normalized_date ASC");
                }
            }, delay);
        } catch (SQLiteException e) {
            SqliteWrapper.checkSQLiteException(this, e);
        }
    }

    private final class BackgroundQueryHandler extends ConversationList.BaseProgressQueryHandler {

        public BackgroundQueryHandler(ContentResolver contentResolver) {
            super(contentResolver);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token) {
                case MESSAGE_LIST_QUERY_TOKEN:
                    if (cursor != null) {
                        Log.v(TAG, "onQueryComplete: " + cursor.getCount());
                    } else {
                        Log.v(TAG, "onQueryComplete");
                    }

                    mMsgListAdapter.changeCursor(cursor);
                    // A null cursor clears the list and shows the empty view, as an empty result
                    // does.
                    mEmptyView.setVisibility(cursor == null || cursor.getCount() == 0
                            ? View.VISIBLE : View.GONE);
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {

        }
    }

    private void initMessageList() {
        // Guard so a repeated call keeps the existing adapter and its listeners.
        if (mMsgListAdapter != null) {
            return;
        }

        String highlightString = getIntent().getStringExtra("highlight");
        // The search text is quoted so regex characters match literally, and \b anchors it at a
        // word start, ignoring case. "a.b" matches "A.B x" but not "xa.b".
        Pattern highlight = highlightString == null
                ? null
                : Pattern.compile("\\b" + Pattern.quote(highlightString), Pattern.CASE_INSENSITIVE);

        // Initialize the list adapter with a null cursor.
        mMsgListAdapter = new MessageListAdapter(this, null, mMsgListView, true, highlight);
        mMsgListAdapter.setAdapterForMultiContactsList(true);
        mMsgListAdapter.setOnDataSetChangedListener(mDataSetChangedListener);
        mMsgListAdapter.setMsgListItemHandler(mMessageListItemHandler);
        mMsgListView.setAdapter(mMsgListAdapter);
        mMsgListView.setItemsCanFocus(false);
        mMsgListView.setVisibility(View.VISIBLE);

        mMsgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private int mLastClickId = -1;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        mMsgListView.setOnScrollListener(mScrollListener);
        mMsgListView.setEmptyView(findViewById(R.id.empty));
        // Hidden until onQueryComplete decides from the result whether it should show.
        mEmptyView.setVisibility(View.GONE);

        mMsgListView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves touch handling to the list itself.
                return false;
            }
        });
        mMsgListView.setFocusable(false);
    }

    private final Handler mMessageListItemHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    private final MessageListAdapter.OnDataSetChangedListener mDataSetChangedListener =
            new MessageListAdapter.OnDataSetChangedListener() {
                @Override
                public void onDataSetChanged(MessageListAdapter adapter) {
                }

                @Override
                public void onContentChanged(MessageListAdapter adapter) {
                    // Queries again when the adapter reports that its content changed, so the list
                    // follows new or deleted messages.
                    startMsgListQuery(0);
                }
            };

    @Override
    protected void onDestroy() {
        releaseListViewBackgroundBitmap();

        if (mMsgListAdapter != null) {
            // Detaches the cursor from the adapter before the activity goes away.
            mMsgListAdapter.changeCursor(null);
        }

        super.onDestroy();
    }

    private void releaseListViewBackgroundBitmap() {
        if (mListViewBackgroundBitmap != null) {
            // Checking isRecycled avoids recycling the same bitmap twice.
            if (!mListViewBackgroundBitmap.isRecycled())
                mListViewBackgroundBitmap.recycle();
            mListViewBackgroundBitmap = null;
        }
    }

    private void updateListViewBackground() {
        Drawable listBgDrawable = ThemeUtils.getCustomListBackgroundDrawable(this);

        if (listBgDrawable != null) {
            mMsgListView.setBackgroundDrawable(listBgDrawable);

            // The old bitmap is recycled only after the new drawable is on the list, so the list
            // never draws a recycled bitmap. The custom drawable is treated as a BitmapDrawable
            // here.
            releaseListViewBackgroundBitmap();
            // reset new background
            mListViewBackgroundBitmap = ((BitmapDrawable) listBgDrawable).getBitmap();

        } else {
            Drawable defaultListBgDrawable = ThemeUtils.getCurrentThemeDrawableByName(this,
                    "list_bg", true);
            if (defaultListBgDrawable != null) {
                mMsgListView.setBackgroundDrawable(defaultListBgDrawable);
                // The default theme drawable's bitmap is not kept, so nothing is recycled for it
                // later. A previous custom bitmap is released. If both drawables are null, the
                // background stays as it was.
                releaseListViewBackgroundBitmap();
            }
        }
    }
}
