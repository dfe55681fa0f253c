package com.lenovo.ideafriend.call.calllog;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.provider.VoicemailContract.Status;
import android.telephony.PhoneNumberUtils;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

/**
 * Reads the call log off the UI thread for the call log list, with its SIM and type filters, and
 * marks calls as seen or read. The list gets one row for each number, with the number of its
 * calls in the column CallLogQuery.CALLS_COUNT.
 */
public class CallLogQueryHandler extends AsyncQueryHandler {
    /** Filter codes kept in the preferences calllog_sim_filter and calllog_type_filter. */
    private static final int FILTER_SIM_SIP = 20004;
    private static final int FILTER_TYPE_ALL = 20011;
    private static final int FILTER_TYPE_INCOMING = 20012;
    private static final int FILTER_TYPE_MISSED = 20013;
    private static final int FILTER_TYPE_OUTGOING = 20014;
    private static final int FILTER_TYPE_AUTO_REJECT = 20021;

    /**
     * The tokens tell the results apart in onQueryComplete; QUERY_CALLS_TOKEN also lets a new
     * fetch drop one not yet started.
     */
    private static final int QUERY_CALLS_TOKEN = 53;
    private static final int UPDATE_MARK_AS_OLD_TOKEN = 54;
    private static final int UPDATE_MARK_MISSED_CALL_AS_READ_TOKEN = 55;
    private static final int QUERY_VOICEMAIL_STATUS_TOKEN = 56;

    /**
     * The column groupCalls appends; it lands at index CallLogQuery.CALLS_COUNT.
     */
    private static final String COUNT_COLUMN = "calls_count";

    private final ContentResolver mResolver;

    /** The listener is held weakly, so a handler left running does not keep the fragment. */
    private final WeakReference<Listener> mListener;

    /** Listener for the results of the queries. */
    public interface Listener {
        /** The voicemail status sources; the listener closes the cursor. */
        void onVoicemailStatusFetched(Cursor statusCursor);

        /** The calls; the listener takes the cursor over. */
        void onCallsFetched(Cursor combinedCursor);

        void onCallsDeleted();
    }

    public CallLogQueryHandler(ContentResolver contentResolver, Listener listener) {
        super(contentResolver);
        mResolver = contentResolver;
        mListener = new WeakReference<Listener>(listener);
    }

    /**
     * The where clause of the SIM and type filters: a SIM filter under 20000 is a SIM id, 20004 the
     * internet (SIP) calls, others all SIMs; the type filters are 20011 all, 20012 incoming, 20013
     * missed, 20014 outgoing and 20021 rejected. Null when nothing is filtered.
     */
    public String getSelectionOuter(int simFilter, int typeFilter) {
        // Example: SIM 1 with missed gives "simid=1 AND type=3"; 20004 with all gives "simid=-2";
        // other SIM filters of 20000 and up add no SIM clause.
        StringBuilder where = new StringBuilder();
        if (simFilter == FILTER_SIM_SIP) {
            where.append("simid=-2");
        } else if (simFilter < 20000) {
            where.append("simid=").append(simFilter);
        }
        if (typeFilter != FILTER_TYPE_ALL) {
            int type;
            switch (typeFilter) {
                case FILTER_TYPE_INCOMING:
                    type = Calls.INCOMING_TYPE;
                    break;
                case FILTER_TYPE_MISSED:
                    type = Calls.MISSED_TYPE;
                    break;
                case FILTER_TYPE_OUTGOING:
                    type = Calls.OUTGOING_TYPE;
                    break;
                case FILTER_TYPE_AUTO_REJECT:
                    type = Calls.REJECTED_TYPE;
                    break;
                default:
                    type = Calls.INCOMING_TYPE;
                    break;
            }
            // The AND is added only after a SIM clause, so the type clause can also stand alone.
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append(Calls.TYPE).append("=").append(type);
        }
        // An empty clause becomes null, so the query selects every row.
        return where.length() > 0 ? where.toString() : null;
    }

    /** Fetches the calls of the filters, then the voicemail status. */
    public void fetchCallsJionDataView(int simFilter, int typeFilter) {
        // Drops a list query that has not started yet, so the newest filters win.
        cancelOperation(QUERY_CALLS_TOKEN);
        startQuery(QUERY_CALLS_TOKEN, null, CallLogQuery.CALLS_JOIN_DATAVIEW_URI,
                CallLogQuery.PROJECTION_CALLS_JOIN_DATAVIEW, getSelectionOuter(simFilter, typeFilter),
                null, Calls.DEFAULT_SORT_ORDER);
        // The voicemail status is fetched again with every calls query and comes back under its
        // own token.
        fetchVoicemailStatus();
    }

    /** Fetches the voicemails only. */
    public void fetchVoicemailOnly() {
        cancelOperation(QUERY_CALLS_TOKEN);
        startQuery(QUERY_CALLS_TOKEN, null, CallLogQuery.CALLS_JOIN_DATAVIEW_URI,
                CallLogQuery.PROJECTION_CALLS_JOIN_DATAVIEW, Calls.TYPE + "=" + Calls.VOICEMAIL_TYPE,
                null, Calls.DEFAULT_SORT_ORDER);
        fetchVoicemailStatus();
    }

    private void fetchVoicemailStatus() {
        // Null projection and selection: every column of every voicemail source.
        startQuery(QUERY_VOICEMAIL_STATUS_TOKEN, null, Status.CONTENT_URI, null, null, null, null);
    }

    /** Marks all new calls as seen: they no longer count as new in the notifications. */
    public void markNewCallsAsOld() {
        ContentValues values = new ContentValues(1);
        // Calls.NEW is what CallLogNotificationsService counts, so this update is what lets the
        // notification go away.
        values.put(Calls.NEW, "0");
        startUpdate(UPDATE_MARK_AS_OLD_TOKEN, null, Calls.CONTENT_URI_WITH_VOICEMAIL, values,
                Calls.NEW + " = 1", null);
    }

    /** Marks all missed calls as read. */
    public void markMissedCallsAsRead() {
        ContentValues values = new ContentValues(1);
        values.put(Calls.IS_READ, "1");
        // Only unread missed calls are touched; other rows keep their IS_READ.
        startUpdate(UPDATE_MARK_MISSED_CALL_AS_READ_TOKEN, null, Calls.CONTENT_URI, values,
                Calls.IS_READ + " = 0 AND " + Calls.TYPE + " = " + Calls.MISSED_TYPE, null);
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // The listener may be gone; each cursor then is closed here so none is left open.
        Listener listener = mListener.get();
        if (token == QUERY_CALLS_TOKEN) {
            // groupCalls reads and closes the raw cursor; a null cursor is passed on as null.
            Cursor grouped = cursor == null ? null : groupCalls(mResolver, cursor);
            if (listener != null) {
                listener.onCallsFetched(grouped);
            } else if (grouped != null) {
                grouped.close();
            }
        } else if (token == QUERY_VOICEMAIL_STATUS_TOKEN) {
            if (listener != null) {
                listener.onVoicemailStatusFetched(cursor);
            } else if (cursor != null) {
                cursor.close();
            }
        } else if (cursor != null) {
            // A query under any other token has no taker, so its cursor is closed.
            cursor.close();
        }
    }

    /**
     * One row for each number (in the order of its newest call): the newest call of the number,
     * plus how many calls of the number the query found. It is told of the changes of the call
     * log as the given cursor was; closes the given cursor.
     */
    private static Cursor groupCalls(ContentResolver resolver, Cursor calls) {
        // The result columns: the projection, then the count at CallLogQuery.CALLS_COUNT.
        int columns = CallLogQuery.PROJECTION_CALLS_JOIN_DATAVIEW.length;
        String[] names = new String[columns + 1];
        System.arraycopy(CallLogQuery.PROJECTION_CALLS_JOIN_DATAVIEW, 0, names, 0, columns);
        names[columns] = COUNT_COLUMN;
        // Read before the source is closed, so the grouped copy is still told when the call log
        // changes.
        Uri notifyUri = calls.getNotificationUri();
        // Insertion order is kept; rows come newest first, so each number's first row is its
        // newest call and the groups keep that order.
        LinkedHashMap<String, Object[]> rows = new LinkedHashMap<String, Object[]>();
        try {
            while (calls.moveToNext()) {
                String number = calls.getString(CallLogQuery.NUMBER);
                // Numbers that normalize alike fall into one group, e.g. "+1 555-0100" and
                // "+15550100"; all null numbers share one group.
                String key = number == null ? "" : PhoneNumberUtils.normalizeNumber(number);
                Object[] row = rows.get(key);
                if (row != null) {
                    // A later call of a number only raises the count; its other columns are
                    // dropped.
                    row[columns] = (Integer) row[columns] + 1;
                    continue;
                }
                row = new Object[columns + 1];
                for (int i = 0; i < columns; i++) {
                    // Values are copied by their type, since the source cursor is closed before
                    // the MatrixCursor is read.
                    switch (calls.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            row[i] = calls.getLong(i);
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row[i] = calls.getDouble(i);
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            row[i] = calls.getBlob(i);
                            break;
                        case Cursor.FIELD_TYPE_NULL:
                            row[i] = null;
                            break;
                        default:
                            row[i] = calls.getString(i);
                            break;
                    }
                }
                // The count starts at one: this newest call.
                row[columns] = 1;
                rows.put(key, row);
            }
        } finally {
            // Closed even when reading throws.
            calls.close();
        }
        MatrixCursor result = new MatrixCursor(names, rows.size());
        if (notifyUri != null) {
            result.setNotificationUri(resolver, notifyUri);
        }
        for (Object[] row : rows.values()) {
            result.addRow(row);
        }
        return result;
    }
}
