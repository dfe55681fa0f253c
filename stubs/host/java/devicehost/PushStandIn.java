package devicehost;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the device's WAP push (authority wappush: all, #, si, sl, thread_id/#) and cell
 * broadcast (authority cb: messages, messages/#) providers, which on MediaTek the telephony
 * provider serves from mmssms.db: the wappush and cb_messages tables of TelephonyDb. A new message
 * without a thread joins the WAP push thread of its address or the cell broadcast thread of its
 * channel.
 */
public class PushStandIn extends ContentProvider {
    private static final int WAPPUSH_THREAD = 2;
    private static final int CELL_BROADCAST_THREAD = 3;

    @Override
    public boolean onCreate() {
        return true;
    }

    private SQLiteDatabase db() {
        return TelephonyDb.get(getContext()).getWritableDatabase();
    }

    private static boolean isCb(Uri uri) {
        return "cb".equals(uri.getAuthority());
    }

    /** Where the messages are: content://cb/messages or content://wappush. */
    private static Uri base(Uri uri) {
        return Uri.parse(isCb(uri) ? "content://cb/messages" : "content://wappush");
    }

    private static String table(Uri uri) {
        return isCb(uri) ? "cb_messages" : "wappush";
    }

    /**
     * The rows the uri names, joined to the caller's selection; args gets the values of its
     * placeholders: the uri's, then the caller's.
     */
    private static String where(Uri uri, String selection, String[] selectionArgs,
            List<String> args) {
        List<String> seg = uri.getPathSegments();
        List<String> w = new ArrayList<String>();
        if (isCb(uri)) {
            if (seg.isEmpty() || !"messages".equals(seg.get(0)) || seg.size() > 2) {
                throw new IllegalArgumentException("Unknown uri " + uri);
            }
            if (seg.size() == 2) {
                w.add("_id = ?");
                args.add(String.valueOf(Long.parseLong(seg.get(1))));
            }
        } else if (seg.size() == 1 && TextUtils.isDigitsOnly(seg.get(0))) {
            w.add("_id = ?");
            args.add(String.valueOf(Long.parseLong(seg.get(0))));
        } else if (seg.size() == 1 && ("si".equals(seg.get(0)) || "sl".equals(seg.get(0)))) {
            w.add("type = " + ("si".equals(seg.get(0)) ? 0 : 1));
        } else if (seg.size() == 2 && "thread_id".equals(seg.get(0))) {
            w.add("thread_id = ?");
            args.add(String.valueOf(Long.parseLong(seg.get(1))));
        } else if (!seg.isEmpty()) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return HostDb.where(w, args, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return isCb(uri) ? "vnd.android.cursor.dir/cb" : "vnd.android.cursor.dir/wappush";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        List<String> a = new ArrayList<String>();
        String w = where(uri, selection, selectionArgs, a);
        Cursor c = db().query(table(uri), projection, w, a.toArray(new String[a.size()]), null,
                null, sortOrder == null ? "date DESC" : sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), base(uri));
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<String> seg = uri.getPathSegments();
        ContentValues v = new ContentValues(values);
        if (!isCb(uri) && seg.size() == 1 && ("si".equals(seg.get(0)) || "sl".equals(seg.get(0)))) {
            v.put("type", "si".equals(seg.get(0)) ? 0 : 1);
        }
        if (!v.containsKey("date")) {
            v.put("date", System.currentTimeMillis());
        }
        SQLiteDatabase db = db();
        Long threadId = v.getAsLong("thread_id");
        String address = isCb(uri) ? v.getAsString("channel_id") : v.getAsString("address");
        if ((threadId == null || threadId <= 0) && !TextUtils.isEmpty(address)) {
            threadId = TelephonyDb.threadId(db, Collections.singletonList(address),
                    isCb(uri) ? CELL_BROADCAST_THREAD : WAPPUSH_THREAD);
            v.put("thread_id", threadId);
        }
        long id = db.insert(table(uri), null, v);
        if (threadId != null) {
            TelephonyDb.updateThread(db, threadId);
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(base(uri), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = db();
        List<String> a = new ArrayList<String>();
        String w = where(uri, selection, selectionArgs, a);
        String[] args = a.toArray(new String[a.size()]);
        Set<Long> threads = TelephonyDb.threadIds(db, table(uri), w, args);
        int count = db.update(table(uri), values, w, args);
        threads.addAll(TelephonyDb.threadIds(db, table(uri), w, args));
        for (Long t : threads) {
            TelephonyDb.updateThread(db, t);
        }
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = db();
        List<String> a = new ArrayList<String>();
        String w = where(uri, selection, selectionArgs, a);
        String[] args = a.toArray(new String[a.size()]);
        Set<Long> threads = TelephonyDb.threadIds(db, table(uri), w, args);
        int count = db.delete(table(uri), w, args);
        for (Long t : threads) {
            TelephonyDb.updateThread(db, t);
        }
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(base(uri), null, false);
        getContext().getContentResolver().notifyChange(Telephony.MmsSms.CONTENT_URI, null, false);
    }
}
