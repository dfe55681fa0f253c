/*
 * Lists the SMS stored on one SIM card as a two-line list of address and body. onCreate sets the
 * title and empty view, binds an adapter that starts with no cursor, and starts an asynchronous
 * query. QueryHandler hands the resulting cursor to the adapter on the main thread. The adapter
 * owns that cursor until onDestroy lets it go.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.app.ListActivity;
import android.content.AsyncQueryHandler;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

/**
 * The messages stored on a SIM card. The card is the one in the slot given by the "SlotId" extra
 * (the first slot when none is given).
 */
public class ManageSimMessages extends ListActivity {
    private static final Uri ICC_URI = Uri.parse("content://sms/icc");
    private static final Uri ICC2_URI = Uri.parse("content://sms/icc2");
    private static final int QUERY_TOKEN = 1;

    private SimpleCursorAdapter mAdapter;
    private QueryHandler mQueryHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int slotId = getIntent().getIntExtra("SlotId", 0);
        setTitle(MessageUtils.getCardRelatedStr(this, R.string.pref_title_manage_sim_messages, slotId));
        TextView empty = new TextView(this);
        empty.setText(R.string.gapmsg_no_sim_messages);
        ((android.view.ViewGroup) getListView().getParent()).addView(empty);
        // The empty view is added to the list's parent first so it is part of the layout; the list
        // shows it while the adapter has no rows.
        getListView().setEmptyView(empty);
        // The cursor is null until the query returns. Flag 0 registers no content observer, so the
        // list reflects the card as of the query.
        mAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null,
                new String[] { "address", "body" },
                new int[] { android.R.id.text1, android.R.id.text2 }, 0);
        setListAdapter(mAdapter);
        mQueryHandler = new QueryHandler();
        // Any slot above 0 reads the second card. For example, slot 0 reads icc, and slots 1 and 2
        // both read icc2.
        mQueryHandler.startQuery(QUERY_TOKEN, null, slotId > 0 ? ICC2_URI : ICC_URI,
                null, null, null, null);
    }

    @Override
    protected void onDestroy() {
        // changeCursor closes the cursor it replaces, so the query's cursor is freed with the
        // screen.
        mAdapter.changeCursor(null);
        super.onDestroy();
    }

    private class QueryHandler extends AsyncQueryHandler {
        QueryHandler() {
            super(getContentResolver());
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // If the query ends after the screen began to finish, the cursor never reaches the
            // adapter, so it is closed here instead.
            if (isFinishing()) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            mAdapter.changeCursor(cursor);
        }
    }
}
