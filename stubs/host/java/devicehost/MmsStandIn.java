package devicehost;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.Telephony;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the device's MMS provider (authority mms): the pdu, part and addr tables of
 * TelephonyDb and the boxes (inbox, sent, drafts, outbox); part bodies other than text are files
 * under the app's files dir, read and written through openFile.
 */
public class MmsStandIn extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    private SQLiteDatabase db() {
        return TelephonyDb.get(getContext()).getWritableDatabase();
    }

    static int boxOf(String box) {
        if ("inbox".equals(box)) return Telephony.Mms.MESSAGE_BOX_INBOX;
        if ("sent".equals(box)) return Telephony.Mms.MESSAGE_BOX_SENT;
        if ("drafts".equals(box)) return Telephony.Mms.MESSAGE_BOX_DRAFTS;
        if ("outbox".equals(box)) return Telephony.Mms.MESSAGE_BOX_OUTBOX;
        return 0;
    }

    /** Which table a uri names, and the rows of it. */
    private static final class Target {
        String table;
        List<String> where = new ArrayList<String>();
        /** The values of where's placeholders, in order. */
        List<String> args = new ArrayList<String>();
        Long msgId;

        String where(String selection) {
            List<String> w = new ArrayList<String>(where);
            if (!TextUtils.isEmpty(selection)) {
                w.add("(" + selection + ")");
            }
            return w.isEmpty() ? null : TextUtils.join(" AND ", w);
        }

        /** The args of where(selection): this target's values, then the caller's. */
        String[] args(String[] selectionArgs) {
            List<String> a = new ArrayList<String>(args);
            if (selectionArgs != null) {
                a.addAll(Arrays.asList(selectionArgs));
            }
            return a.toArray(new String[a.size()]);
        }
    }

    private static Target target(Uri uri) {
        List<String> seg = uri.getPathSegments();
        Target t = new Target();
        t.table = "pdu";
        if (seg.isEmpty()) {
            return t;
        }
        String first = seg.get(0);
        if ("part".equals(first)) {
            t.table = "part";
            if (seg.size() > 1) {
                t.where.add("_id = ?");
                t.args.add(String.valueOf(Long.parseLong(seg.get(1))));
            }
        } else if (TextUtils.isDigitsOnly(first)) {
            t.msgId = Long.parseLong(first);
            if (seg.size() > 1 && "part".equals(seg.get(1))) {
                t.table = "part";
                t.where.add("mid = ?");
            } else if (seg.size() > 1 && "addr".equals(seg.get(1))) {
                t.table = "addr";
                t.where.add("msg_id = ?");
            } else {
                t.where.add("_id = ?");
            }
            t.args.add(String.valueOf(t.msgId));
        } else if (boxOf(first) != 0) {
            t.where.add("msg_box = " + boxOf(first));
            if (seg.size() > 1) {
                t.where.add("_id = ?");
                t.args.add(String.valueOf(Long.parseLong(seg.get(1))));
            }
        } else {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return t;
    }

    @Override
    public String getType(Uri uri) {
        Target t = target(uri);
        if ("part".equals(t.table) && uri.getPathSegments().size() == 2
                && "part".equals(uri.getPathSegments().get(0))) {
            Cursor c = db().query("part", new String[] { "ct" }, t.where(null), t.args(null), null,
                    null, null);
            try {
                return c.moveToFirst() ? c.getString(0) : null;
            } finally {
                c.close();
            }
        }
        // Every uri except a single part gets this directory type here, including one that names a
        // single message such as mms/5, whereas Android's MMS provider answers a single message
        // with an item type.
        return "vnd.android-dir/mms";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Target t = target(uri);
        Cursor c = db().query(t.table, projection, t.where(selection), t.args(selectionArgs), null,
                null, sortOrder, uri.getQueryParameter("limit"));
        c.setNotificationUri(getContext().getContentResolver(), Telephony.Mms.CONTENT_URI);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target t = target(uri);
        SQLiteDatabase db = db();
        ContentValues v = new ContentValues(values);
        Uri result;
        if ("part".equals(t.table)) {
            v.put("mid", t.msgId);
            String ct = v.getAsString("ct");
            if (!"text/plain".equals(ct) && !"application/smil".equals(ct) && !v.containsKey("_data")) {
                File dir = new File(getContext().getFilesDir(), "mms_parts");
                dir.mkdirs();
                v.put("_data", new File(dir, "PART_" + System.nanoTime()).getAbsolutePath());
            }
            long id = db.insert("part", null, v);
            result = Uri.parse("content://mms/part/" + id);
        } else if ("addr".equals(t.table)) {
            v.put("msg_id", t.msgId);
            long id = db.insert("addr", null, v);
            result = Uri.parse("content://mms/" + t.msgId + "/addr/" + id);
        } else {
            List<String> seg = uri.getPathSegments();
            if (!seg.isEmpty() && boxOf(seg.get(0)) != 0) {
                v.put("msg_box", boxOf(seg.get(0)));
            } else if (!v.containsKey("msg_box")) {
                v.put("msg_box", Telephony.Mms.MESSAGE_BOX_INBOX);
            }
            if (!v.containsKey("date")) {
                v.put("date", System.currentTimeMillis() / 1000L);
            }
            if (v.getAsInteger("msg_box") != Telephony.Mms.MESSAGE_BOX_INBOX) {
                if (!v.containsKey("read")) v.put("read", 1);
                if (!v.containsKey("seen")) v.put("seen", 1);
            }
            long id = db.insert("pdu", null, v);
            Long threadId = v.getAsLong("thread_id");
            if (threadId != null) {
                TelephonyDb.updateThread(db, threadId);
            }
            result = ContentUris.withAppendedId(seg.isEmpty() ? Telephony.Mms.CONTENT_URI : uri, id);
        }
        notifyChange();
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = target(uri);
        SQLiteDatabase db = db();
        String[] a = t.args(selectionArgs);
        Set<Long> threads = "pdu".equals(t.table)
                ? TelephonyDb.threadIds(db, "pdu", t.where(selection), a) : new HashSet<Long>();
        int count = db.update(t.table, values, t.where(selection), a);
        if ("pdu".equals(t.table)) {
            threads.addAll(TelephonyDb.threadIds(db, "pdu", t.where(selection), a));
            for (Long id : threads) {
                TelephonyDb.updateThread(db, id);
            }
        }
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = target(uri);
        SQLiteDatabase db = db();
        int count;
        if ("pdu".equals(t.table)) {
            String w = t.where(selection);
            String[] a = t.args(selectionArgs);
            Set<Long> threads = TelephonyDb.threadIds(db, "pdu", w, a);
            String ids = "SELECT _id FROM pdu" + (w == null ? "" : " WHERE " + w);
            deleteParts(db, "mid IN (" + ids + ")", a);
            db.delete("addr", "msg_id IN (" + ids + ")", a);
            count = db.delete("pdu", w, a);
            for (Long id : threads) {
                TelephonyDb.updateThread(db, id);
            }
        } else if ("part".equals(t.table)) {
            count = deleteParts(db, t.where(selection), t.args(selectionArgs));
        } else {
            count = db.delete(t.table, t.where(selection), t.args(selectionArgs));
        }
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    private static int deleteParts(SQLiteDatabase db, String where, String[] args) {
        Cursor c = db.query("part", new String[] { "_data" }, where, args, null, null, null);
        try {
            while (c.moveToNext()) {
                if (!c.isNull(0)) {
                    new File(c.getString(0)).delete();
                }
            }
        } finally {
            c.close();
        }
        return db.delete("part", where, args);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Target t = target(uri);
        if (!"part".equals(t.table)) {
            throw new FileNotFoundException(uri.toString());
        }
        Cursor c = db().query("part", new String[] { "_data" }, t.where(null), t.args(null), null,
                null, null);
        String path;
        try {
            path = c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        File file = new File(path);
        try {
            file.createNewFile();
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(Telephony.Mms.CONTENT_URI, null, false);
        getContext().getContentResolver().notifyChange(Telephony.MmsSms.CONTENT_URI, null, false);
    }
}
