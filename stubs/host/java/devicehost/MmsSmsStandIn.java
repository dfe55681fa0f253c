/*
 * Answers mms-sms URIs from TelephonyDb's sms, pdu, threads, canonical_addresses and pending_msgs
 * tables, choosing the branch by the first path segment and, for conversations/#, by the thread id
 * in the second. Queries register for Telephony.MmsSms.CONTENT_URI, and update and delete notify
 * it only when rows changed. search matches the pattern as a LIKE substring, where the device's
 * provider uses a full-text index.
 */
package devicehost;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the device's mms-sms provider (authority mms-sms) over TelephonyDb: conversations
 * (threads; one conversation's messages, SMS and MMS together with transport_type), thread ids for
 * recipients (threadID), canonical addresses, recipients of a thread (thread_id/#), locked
 * messages, the messages holding a text (search?pattern=), all messages (complete-conversations),
 * pending MMS and removal of empty threads; a conversation's WAP push and cell broadcast messages
 * go with it.
 */
public class MmsSmsStandIn extends ContentProvider {

    /** SMS and MMS rows in one shape; date is in milliseconds for both. */
    private static final String MESSAGES = "(SELECT 'sms' AS transport_type, _id, thread_id,"
            + " address, body, date, date_sent, read, seen, type, status, locked, error_code,"
            + " sim_id, sub_id, service_center, subject, person, NULL AS msg_box, NULL AS m_type,"
            + " NULL AS sub, NULL AS sub_cs, NULL AS ct_t, NULL AS m_size, NULL AS exp, NULL AS st,"
            + " NULL AS tr_id, NULL AS d_rpt, NULL AS rr, NULL AS read_status, NULL AS m_id,"
            + " date AS normalized_date FROM sms UNION ALL SELECT 'mms', _id, thread_id, NULL, NULL,"
            + " date, date_sent, read, seen, NULL, NULL, locked, NULL, sim_id, sub_id, NULL, NULL,"
            + " NULL, msg_box, m_type, sub, sub_cs, ct_t, m_size, exp, st, tr_id, d_rpt, rr,"
            + " read_status, m_id, date * 1000 FROM pdu)";

    @Override
    public boolean onCreate() {
        return true;
    }

    private SQLiteDatabase db() {
        return TelephonyDb.get(getContext()).getWritableDatabase();
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android-dir/mms-sms";
    }

    private static String and(String a, String selection) {
        if (TextUtils.isEmpty(selection)) {
            return a;
        }
        return a == null ? selection : a + " AND (" + selection + ")";
    }

    /**
     * The args of and(a, selection): the values of a's placeholders (nulls left out), then the
     * caller's.
     */
    private static String[] args(String[] selectionArgs, Long... values) {
        List<String> all = new ArrayList<String>();
        for (Long v : values) {
            if (v != null) {
                all.add(String.valueOf(v));
            }
        }
        if (selectionArgs != null) {
            all.addAll(Arrays.asList(selectionArgs));
        }
        return all.toArray(new String[all.size()]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteDatabase db = db();
        List<String> seg = uri.getPathSegments();
        String first = seg.isEmpty() ? "" : seg.get(0);
        Cursor c;
        if ("conversations".equals(first) && seg.size() == 1) {
            // The conversation list comes straight from the threads table whatever the query
            // parameters, where the device's provider builds it from the messages unless
            // simple=true is given.
            c = db.query("threads", projection, selection, selectionArgs, null, null,
                    sortOrder == null ? "date DESC" : sortOrder);
        } else if ("conversations".equals(first)) {
            // Drafts are not part of the conversation.
            c = db.query(MESSAGES, projection, and("thread_id = ?"
                    + " AND ifnull(type, 0) <> 3 AND ifnull(msg_box, 0) <> 3", selection),
                    args(selectionArgs, Long.parseLong(seg.get(1))), null, null,
                    sortOrder == null ? "normalized_date ASC" : sortOrder);
        } else if ("complete-conversations".equals(first)) {
            c = db.query(MESSAGES, projection, selection, selectionArgs, null, null,
                    sortOrder == null ? "normalized_date ASC" : sortOrder);
        } else if ("threadID".equals(first)) {
            List<String> recipients = uri.getQueryParameters("recipient");
            MatrixCursor m = new MatrixCursor(new String[] { "_id" });
            if (!recipients.isEmpty()) {
                m.addRow(new Object[] { TelephonyDb.threadId(db, recipients) });
            }
            c = m;
        } else if ("thread_id".equals(first) && seg.size() == 2) {
            c = db.query("threads", new String[] { "recipient_ids" },
                    "_id = ?", args(null, Long.parseLong(seg.get(1))), null, null, null);
        } else if ("canonical-addresses".equals(first)) {
            c = db.query("canonical_addresses", projection, selection, selectionArgs, null, null, sortOrder);
        } else if ("canonical-address".equals(first) && seg.size() == 2) {
            c = db.query("canonical_addresses", projection, "_id = ?",
                    args(null, Long.parseLong(seg.get(1))), null, null, null);
        } else if ("locked".equals(first)) {
            Long thread = seg.size() == 2 ? Long.parseLong(seg.get(1)) : null;
            String w = thread != null ? "locked = 1 AND thread_id = ?" : "locked = 1";
            c = db.query(MESSAGES, new String[] { "_id" }, w, args(null, thread), null, null, null,
                    "1");
        } else if ("pending".equals(first)) {
            c = db.query("pending_msgs", projection, selection, selectionArgs, null, null, sortOrder);
        } else if ("search".equals(first)) {
            // The messages whose text holds the pattern: SMS bodies and MMS text parts, drafts aside.
            c = db.rawQuery("SELECT _id, thread_id, address, body, date FROM sms WHERE type <> 3"
                    + " AND body LIKE ?1 UNION ALL SELECT pdu._id, thread_id, NULL, part.text,"
                    + " pdu.date * 1000 FROM pdu JOIN part ON part.mid = pdu._id WHERE msg_box <> 3"
                    + " AND part.ct = 'text/plain' AND part.text LIKE ?1 ORDER BY date DESC",
                    new String[] { "%" + uri.getQueryParameter("pattern") + "%" });
        } else if ("draft".equals(first)) {
            c = db.query(MESSAGES, projection, and("(type = 3 OR msg_box = 3)", selection),
                    selectionArgs, null, null, sortOrder);
        } else {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        c.setNotificationUri(getContext().getContentResolver(), Telephony.MmsSms.CONTENT_URI);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<String> seg = uri.getPathSegments();
        if (!seg.isEmpty() && "pending".equals(seg.get(0))) {
            long id = db().insert("pending_msgs", null, values);
            return ContentUris.withAppendedId(uri, id);
        }
        throw new UnsupportedOperationException("Insert not supported " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = db();
        List<String> seg = uri.getPathSegments();
        String first = seg.isEmpty() ? "" : seg.get(0);
        int count;
        if ("pending".equals(first)) {
            count = db.update("pending_msgs", values, selection, selectionArgs);
        } else if ("conversations".equals(first) && seg.size() == 2) {
            long threadId = Long.parseLong(seg.get(1));
            ContentValues messages = new ContentValues();
            ContentValues thread = new ContentValues(values);
            for (String k : new String[] { "read", "seen", "locked" }) {
                if (values.containsKey(k)) {
                    messages.put(k, values.getAsString(k));
                    thread.remove(k);
                }
            }
            count = 0;
            if (messages.size() > 0) {
                count += db.update("sms", messages, and("thread_id = ?", selection),
                        args(selectionArgs, threadId));
                count += db.update("pdu", messages, and("thread_id = ?", selection),
                        args(selectionArgs, threadId));
            }
            if (thread.size() > 0) {
                count += db.update("threads", thread, "_id = ?", args(null, threadId));
            }
            TelephonyDb.updateThread(db, threadId);
        } else if ("canonical-address".equals(first) && seg.size() == 2) {
            count = db.update("canonical_addresses", values, "_id = ?",
                    args(null, Long.parseLong(seg.get(1))));
        } else {
            throw new UnsupportedOperationException("Update not supported " + uri);
        }
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = db();
        List<String> seg = uri.getPathSegments();
        String first = seg.isEmpty() ? "" : seg.get(0);
        int count = 0;
        if ("pending".equals(first)) {
            count = db.delete("pending_msgs", selection, selectionArgs);
        } else if ("obsolete-threads".equals(first)) {
            count = db.delete("threads", "_id NOT IN (SELECT thread_id FROM sms WHERE thread_id"
                    + " NOT NULL UNION SELECT thread_id FROM pdu WHERE thread_id NOT NULL UNION SELECT"
                    + " thread_id FROM wappush WHERE thread_id NOT NULL UNION SELECT thread_id FROM"
                    + " cb_messages WHERE thread_id NOT NULL)", null);
        } else if ("conversations".equals(first)) {
            // Messages newer than the ids the caller saw (smsId/mmsId) stay.
            Long thread = seg.size() == 2 ? Long.parseLong(seg.get(1)) : null;
            String w = thread != null ? "thread_id = ?" : null;
            Long smsId = uri.getQueryParameter("smsId") == null ? null
                    : Long.parseLong(uri.getQueryParameter("smsId"));
            Long mmsId = uri.getQueryParameter("mmsId") == null ? null
                    : Long.parseLong(uri.getQueryParameter("mmsId"));
            String smsWhere = and(and(w, smsId == null ? null : "_id <= ?"), selection);
            String mmsWhere = and(and(w, mmsId == null ? null : "_id <= ?"), selection);
            String[] smsArgs = args(selectionArgs, thread, smsId);
            String[] mmsArgs = args(selectionArgs, thread, mmsId);
            List<Long> threads = new ArrayList<Long>();
            Cursor c = db.query("threads", new String[] { "_id" },
                    thread != null ? "_id = ?" : null, args(null, thread), null, null, null);
            try {
                while (c.moveToNext()) {
                    threads.add(c.getLong(0));
                }
            } finally {
                c.close();
            }
            count += db.delete("sms", smsWhere, smsArgs);
            String ids = "SELECT _id FROM pdu" + (mmsWhere == null ? "" : " WHERE " + mmsWhere);
            db.delete("part", "mid IN (" + ids + ")", mmsArgs);
            db.delete("addr", "msg_id IN (" + ids + ")", mmsArgs);
            count += db.delete("pdu", mmsWhere, mmsArgs);
            count += db.delete("wappush", and(w, selection), args(selectionArgs, thread));
            count += db.delete("cb_messages", and(w, selection), args(selectionArgs, thread));
            for (Long t : threads) {
                TelephonyDb.updateThread(db, t);
            }
        } else {
            throw new UnsupportedOperationException("Delete not supported " + uri);
        }
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(Telephony.MmsSms.CONTENT_URI, null, false);
    }
}
