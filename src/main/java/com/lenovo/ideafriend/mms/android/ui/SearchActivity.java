/*
 * Reads the search words from the launching intent, queries the SMS/MMS search uri on a background
 * thread and lists the returned rows through SearchAdapter, with the title set to a count of
 * results. Each row shows the sender's contact name, the body with the words in bold by highlight,
 * and a formatted date. A tap starts ComposeMessageActivity on the row's thread, passing the words
 * and the row id as extras.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.mms.android.data.Contact;

import java.util.Locale;

/**
 * The messages whose text holds the searched words (the messaging home's search in folder mode):
 * the sender, the text with the words in bold, the date; a tap opens the message's thread.
 */
public class SearchActivity extends ListActivity {
    private static final int SEARCH_QUERY_TOKEN = 0;

    private String mSearchString;
    private SearchAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        getListView().setEmptyView(findViewById(R.id.empty));
        // A launch without a query becomes an empty string, which is trimmed and sent as an empty
        // pattern; highlight then bolds nothing.
        mSearchString = getIntent().getStringExtra(SearchManager.QUERY);
        if (mSearchString == null) {
            mSearchString = "";
        }
        mSearchString = mSearchString.trim();
        mAdapter = new SearchAdapter(this);
        setListAdapter(mAdapter);

        AsyncQueryHandler queryHandler = new AsyncQueryHandler(getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor c) {
                // A result that arrives after the activity began finishing is closed here, because
                // no adapter will take it over.
                if (isFinishing()) {
                    if (c != null) {
                        c.close();
                    }
                    return;
                }
                // changeCursor closes any earlier cursor, and the adapter owns this one until
                // onDestroy.
                mAdapter.changeCursor(c);
                int count = c == null ? 0 : c.getCount();
                // The count picks the plural form and is also the first format argument; the
                // search words are the second.
                setTitle(getResources().getQuantityString(R.plurals.search_results_title,
                        count, count, mSearchString));
            }
        };
        // The words go as the pattern query parameter; the projection, selection and sort order
        // are left to the provider.
        Uri uri = Telephony.MmsSms.SEARCH_URI.buildUpon()
                .appendQueryParameter("pattern", mSearchString).build();
        queryHandler.startQuery(SEARCH_QUERY_TOKEN, null, uri, null, null, null, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAdapter.changeCursor(null);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Cursor c = mAdapter.getCursor();
        // A missing cursor, or a row that no longer exists, makes the tap do nothing.
        if (c == null || !c.moveToPosition(position)) {
            return;
        }
        long threadId = c.getLong(c.getColumnIndex("thread_id"));
        Intent intent = ComposeMessageActivity.createIntent(this, threadId);
        intent.putExtra("highlight", mSearchString);
        intent.putExtra("select_id", c.getLong(c.getColumnIndex("_id")));
        startActivity(intent);
    }

    private final class SearchAdapter extends CursorAdapter {
        SearchAdapter(Context context) {
            // No cursor until the query completes, and autoRequery is off, so the list changes
            // only through changeCursor.
            super(context, null, false);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.search_item, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            String address = cursor.getString(cursor.getColumnIndex("address"));
            String body = cursor.getString(cursor.getColumnIndex("body"));
            long date = cursor.getLong(cursor.getColumnIndex("date"));
            ((TextView) view.findViewById(R.id.search_title)).setText(
                    address == null ? "" : Contact.get(address, false).getName());
            ((TextView) view.findViewById(R.id.search_snippet)).setText(highlight(body));
            ((TextView) view.findViewById(R.id.search_date)).setText(
                    MessageUtils.formatTimeStampString(context, date));
        }
    }

    /** The text with every occurrence of the searched words in bold (case not minded). */
    private CharSequence highlight(String text) {
        if (text == null) {
            return "";
        }
        SpannableString s = new SpannableString(text);
        // Without this check an empty search string would loop forever, since indexOf of an empty
        // string returns from each time and from never advances.
        if (TextUtils.isEmpty(mSearchString)) {
            return s;
        }
        String lower = text.toLowerCase(Locale.getDefault());
        String find = mSearchString.toLowerCase(Locale.getDefault());
        int from = 0;
        int at;
        while ((at = lower.indexOf(find, from)) >= 0) {
            s.setSpan(new StyleSpan(Typeface.BOLD), at, at + find.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search resumes after the match, so matches never overlap: finding aa in aaaa
            // bolds positions 0-1 and 2-3.
            from = at + find.length();
        }
        return s;
    }
}
