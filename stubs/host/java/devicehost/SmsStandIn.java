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
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the device's SMS provider (authority sms): the sms table of TelephonyDb, its boxes
 * (inbox, sent, draft, outbox, failed, queued) and per-conversation summaries. New messages join
 * the conversation of their address. The SIM's own message store (sms/icc) is empty.
 */
public class SmsStandIn extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    private SQLiteDatabase db() {
        return TelephonyDb.get(getContext()).getWritableDatabase();
    }

    /** Message type of a box name; 0 when the segment is no box. */
    static int boxType(String box) {
        if ("inbox".equals(box)) return Telephony.Sms.MESSAGE_TYPE_INBOX;
        if ("sent".equals(box)) return Telephony.Sms.MESSAGE_TYPE_SENT;
        if ("draft".equals(box)) return Telephony.Sms.MESSAGE_TYPE_DRAFT;
        if ("outbox".equals(box)) return Telephony.Sms.MESSAGE_TYPE_OUTBOX;
        if ("failed".equals(box)) return Telephony.Sms.MESSAGE_TYPE_FAILED;
        if ("queued".equals(box)) return Telephony.Sms.MESSAGE_TYPE_QUEUED;
        return 0;
    }

    /**
     * sms, sms/#, sms/box, sms/box/#: the rows the uri names, joined to the caller's selection;
     * args gets the values of its placeholders: the uri's, then the caller's.
     */
    private static String where(Uri uri, String selection, String[] selectionArgs,
            List<String> args) {
        List<String> seg = uri.getPathSegments();
        List<String> w = new ArrayList<String>();
        if (seg.size() >= 1 && TextUtils.isDigitsOnly(seg.get(0))) {
            w.add("_id = ?");
            args.add(String.valueOf(Long.parseLong(seg.get(0))));
        } else if (seg.size() >= 1 && boxType(seg.get(0)) != 0) {
            w.add("type = " + boxType(seg.get(0)));
            if (seg.size() >= 2) {
                w.add("_id = ?");
                args.add(String.valueOf(Long.parseLong(seg.get(1))));
            }
        } else if (seg.size() >= 1 && !"conversations".equals(seg.get(0))) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        if (seg.size() == 2 && "conversations".equals(seg.get(0))) {
            w.add("thread_id = ?");
            args.add(String.valueOf(Long.parseLong(seg.get(1))));
        }
        return HostDb.where(w, args, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Every uri gets the directory type here, including a single message such as sms/5 or
        // sms/inbox/5, whereas Android's SMS provider answers a single message with
        // vnd.android.cursor.item/sms and a single conversation with an item type of its own.
        return "vnd.android.cursor.dir/sms";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        List<String> seg = uri.getPathSegments();
        Cursor c;
        if (seg.size() >= 1 && "icc".equals(seg.get(0))) {
            c = new MatrixCursor(projection != null ? projection : new String[] { "_id",
                    "index_on_icc", "address", "body", "date", "status", "type" });
        } else if (seg.size() == 1 && "conversations".equals(seg.get(0))) {
            c = db().rawQuery("SELECT * FROM (SELECT thread_id, body AS snippet, count(*) AS msg_count,"
                    + " max(date) AS date FROM sms GROUP BY thread_id)"
                    + (TextUtils.isEmpty(selection) ? "" : " WHERE " + selection)
                    + " ORDER BY " + (sortOrder == null ? "date DESC" : sortOrder), selectionArgs);
        } else {
            List<String> a = new ArrayList<String>();
            String w = where(uri, selection, selectionArgs, a);
            c = db().query("sms", projection, w, a.toArray(new String[a.size()]), null, null,
                    sortOrder == null ? "date DESC" : sortOrder, uri.getQueryParameter("limit"));
        }
        c.setNotificationUri(getContext().getContentResolver(), Telephony.Sms.CONTENT_URI);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<String> seg = uri.getPathSegments();
        ContentValues v = new ContentValues(values);
        int type = seg.isEmpty() ? 0 : boxType(seg.get(0));
        if (type == 0 && !seg.isEmpty()) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        if (type != 0) {
            v.put("type", type);
        } else if (v.getAsInteger("type") == null) {
            v.put("type", Telephony.Sms.MESSAGE_TYPE_INBOX);
        }
        if (!v.containsKey("date")) {
            v.put("date", System.currentTimeMillis());
        }
        if (v.getAsInteger("type") != Telephony.Sms.MESSAGE_TYPE_INBOX) {
            if (!v.containsKey("read")) v.put("read", 1);
            if (!v.containsKey("seen")) v.put("seen", 1);
        }
        SQLiteDatabase db = db();
        Long threadId = v.getAsLong("thread_id");
        String address = v.getAsString("address");
        if ((threadId == null || threadId <= 0) && !TextUtils.isEmpty(address)) {
            threadId = TelephonyDb.threadId(db, Collections.singletonList(address));
            v.put("thread_id", threadId);
        }
        long id = db.insert("sms", null, v);
        if (id < 0) {
            return null;
        }
        if (threadId != null) {
            TelephonyDb.updateThread(db, threadId);
        }
        notifyChange();
        return ContentUris.withAppendedId(seg.isEmpty() ? Telephony.Sms.CONTENT_URI : uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = db();
        List<String> a = new ArrayList<String>();
        String w = where(uri, selection, selectionArgs, a);
        String[] args = a.toArray(new String[a.size()]);
        Set<Long> threads = TelephonyDb.threadIds(db, "sms", w, args);
        int count = db.update("sms", values, w, args);
        threads.addAll(TelephonyDb.threadIds(db, "sms", w, args));
        for (Long t : threads) {
            TelephonyDb.updateThread(db, t);
        }
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = db();
        List<String> a = new ArrayList<String>();
        String w = where(uri, selection, selectionArgs, a);
        String[] args = a.toArray(new String[a.size()]);
        Set<Long> threads = TelephonyDb.threadIds(db, "sms", w, args);
        int count = db.delete("sms", w, args);
        for (Long t : threads) {
            TelephonyDb.updateThread(db, t);
        }
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(Telephony.Sms.CONTENT_URI, null, false);
        getContext().getContentResolver().notifyChange(Telephony.MmsSms.CONTENT_URI, null, false);
    }
}
