package com.lenovo.ideafriend.call.calllog;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.Editable;
import android.widget.EditText;
import android.widget.ListView;

import com.lenovo.ideafriend.provider.IdeaFriendProviderContract;

/**
 * The dialer's T9 search: for the digits typed it asks the IdeaFriend provider's dialer search
 * (contacts by number and by the keys of their names' pinyin, and numbers of the call log) and
 * shows the rows in the list; with no digits the provider answers the frequent contacts. Each
 * answer is reported to the OnDialerSearchResult listener with its count.
 */
public class DialerSearchController implements CalllogAdapterInterface {
    /**
     * Single token shared by all searches, which is what lets cancelOperation drop the previous
     * one.
     */
    private static final int QUERY_TOKEN = 30;

    /** Told of every search answer. */
    public interface OnDialerSearchResult {
        void onDialerSearchResult(DialerSearchResult dialerSearchResult);
    }

    public static class DialerSearchResult {
        /** How many rows the search found. */
        public int count;

        DialerSearchResult(int count) {
            this.count = count;
        }
    }

    private final Context mContext;
    private final ListView mListView;
    private final CallLogCursorAdapter mAdapter;
    private final QueryHandler mQueryHandler;
    private OnDialerSearchResult mOnDialerSearchResult;
    private EditText mDigits;
    private boolean mDestroyed;

    /** The number of rows of the last answer. */
    public int mDialerSearchCursorCount;

    public DialerSearchController(Context context, ListView listView) {
        mContext = context;
        mListView = listView;
        mAdapter = new CallLogCursorAdapter(context, this);
        mListView.setAdapter(mAdapter);
        mQueryHandler = new QueryHandler(context);
    }

    /** For a host whose list shows the adapter already (the older dialer search). */
    public DialerSearchController(Context context, CallLogCursorAdapter adapter) {
        mContext = context;
        mListView = null;
        mAdapter = adapter;
        mQueryHandler = new QueryHandler(context);
    }

    public void setOnDialerSearchResult(OnDialerSearchResult listener) {
        mOnDialerSearchResult = listener;
    }

    /** The digits field whose text is searched. */
    public void setDialerSearchTextWatcher(EditText digits) {
        mDigits = digits;
    }

    public CallLogCursorAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public EditText getDigits() {
        return mDigits;
    }

    /** The list's data changed: search again. */
    @Override
    public void fetchCalls() {
        updateDialerSearch();
    }

    /** The digits changed. */
    public void afterTextChanged(Editable input) {
        startQuery(input == null ? "" : input.toString());
    }

    /** The dialer was opened with digits already filled in (or none): search for them. */
    public void configureFromIntent(boolean filledDigits) {
        updateDialerSearch();
    }

    /** Searches again for the digits as they are now. */
    public void updateDialerSearch() {
        startQuery(mDigits == null ? "" : mDigits.getText().toString());
    }

    public void onResume() {
        mAdapter.resume();
        updateDialerSearch();
    }

    public void onPause() {
        mAdapter.pause();
    }

    public void onDestroy() {
        // Set before cancelling, so an answer that still arrives has its cursor closed instead of
        // being handed to the adapter.
        mDestroyed = true;
        mQueryHandler.cancelOperation(QUERY_TOKEN);
        mAdapter.changeCursor(null);
    }

    private void startQuery(String digits) {
        if (mDestroyed) {
            return;
        }
        // Keeps only digits, +, * and #, so "138-0013 8000" searches "13800138000". An empty
        // filter is still sent, and then the provider answers the frequent contacts.
        String filter = digits.replaceAll("[^0-9+*#]", "");
        // Encoded because the filter is a path segment: a raw # would start the URI's fragment and
        // cut the digits off.
        Uri uri = Uri.withAppendedPath(IdeaFriendProviderContract.DIALER_SEARCH_FILTER_URI,
                Uri.encode(filter));
        // Every search uses the one token, so this drops any search still pending. An older answer
        // then cannot replace the list after a newer search starts.
        mQueryHandler.cancelOperation(QUERY_TOKEN);
        mAdapter.setLoading(true);
        mQueryHandler.startQuery(QUERY_TOKEN, filter, uri, null, null, null, null);
    }

    private class QueryHandler extends AsyncQueryHandler {
        QueryHandler(Context context) {
            super(context.getContentResolver());
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // After onDestroy the adapter has let go of its cursor; showing a late answer would
            // refill it.
            if (mDestroyed) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            // A null cursor counts as 0 rows; it is still passed to the adapter and the 0 is
            // reported to the listener.
            mDialerSearchCursorCount = cursor == null ? 0 : cursor.getCount();
            mAdapter.setLoading(false);
            mAdapter.changeCursor(cursor);
            if (mOnDialerSearchResult != null) {
                mOnDialerSearchResult.onDialerSearchResult(new DialerSearchResult(mDialerSearchCursorCount));
            }
        }
    }
}
