/*
 * Builds a plain list of call rows for a set of call log IDs, taken from the EXTRA_CALL_LOG_IDS
 * long array or else from the last segment of the intent's data URI. It queries those calls newest
 * first, sets the title to the first row's number and shows one line of text per call.
 */
package com.lenovo.ideafriend.call.activities;

import android.app.ListActivity;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog.Calls;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.ArrayAdapter;

import com.lenovo.ideafriend.call.calllog.CallTypeHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The details of calls: the calls given as the extra EXTRA_CALL_LOG_IDS, or the call of the
 * viewed URI (content://call_log/calls/ID), each with its number, type, date and length.
 */
public class CallDetailActivity extends ListActivity {
    public static final String EXTRA_CALL_LOG_IDS = "EXTRA_CALL_LOG_IDS";

    /** The background tasks of the call details. */
    public enum Tasks {
        MARK_VOICEMAIL_READ,
        DELETE_VOICEMAIL_AND_FINISH,
        REMOVE_FROM_CALL_LOG_AND_FINISH,
        UPDATE_PHONE_CALL_DETAILS,
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra wins over the URI; with neither of them, ids stays null and the list is shown
        // empty.
        long[] ids = getIntent().getLongArrayExtra(EXTRA_CALL_LOG_IDS);
        if (ids == null && getIntent().getData() != null) {
            ids = new long[] { ContentUris.parseId(getIntent().getData()) };
        }
        List<String> rows = new ArrayList<String>();
        if (ids != null && ids.length > 0) {
            CallTypeHelper callTypeHelper = new CallTypeHelper(getResources());
            // For ids {5, 9} the loop builds "_id IN (5,9)"; the values are longs, so only digits
            // and commas go into the clause.
            StringBuilder where = new StringBuilder(Calls._ID + " IN (");
            for (int i = 0; i < ids.length; i++) {
                where.append(i == 0 ? "" : ",").append(ids[i]);
            }
            where.append(")");
            Cursor c = getContentResolver().query(Calls.CONTENT_URI_WITH_VOICEMAIL,
                    new String[] { Calls.NUMBER, Calls.TYPE, Calls.DATE, Calls.DURATION },
                    where.toString(), null, Calls.DEFAULT_SORT_ORDER);
            if (c != null) {
                while (c.moveToNext()) {
                    // rows is empty only for the first row, so the title can come only from the
                    // newest call's number; if that number is empty, the title stays as it was.
                    if (rows.isEmpty() && !TextUtils.isEmpty(c.getString(0))) {
                        setTitle(c.getString(0));
                    }
                    // Each line reads type, then date and time, then length: a DURATION of 75
                    // seconds shows as 01:15.
                    rows.add(callTypeHelper.getCallTypeText(c.getInt(1)) + "  "
                            + DateUtils.formatDateTime(this, c.getLong(2),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME)
                            + "  " + DateUtils.formatElapsedTime(c.getLong(3)));
                }
                c.close();
            }
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }
}
