package com.lenovo.ideafriend.mms.android;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The smallest "sms" and "mms-sms" providers the messaging tests need until the device
 * stand-ins (devicehost.DeviceHost) serve telephony: one in-memory database with the sms,
 * threads and canonical_addresses tables; the box in an sms path is the type.
 */
public class TestTelephonyProvider extends ContentProvider {
    private static SQLiteDatabase sDb;

    /** Registers both authorities over a new, empty database. */
    public static void install() {
        sDb = SQLiteDatabase.create(null);
        sDb.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT,"
                + " person INTEGER, date INTEGER, date_sent INTEGER, protocol INTEGER,"
                + " read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, status INTEGER DEFAULT -1,"
                + " type INTEGER, reply_path_present INTEGER, subject TEXT, body TEXT,"
                + " service_center TEXT, locked INTEGER DEFAULT 0, error_code INTEGER DEFAULT 0,"
                + " sub_id INTEGER DEFAULT -1, sim_id INTEGER DEFAULT 0, creator TEXT)");
        sDb.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY, date INTEGER DEFAULT 0,"
                + " message_count INTEGER DEFAULT 0, recipient_ids TEXT, snippet TEXT,"
                + " snippet_cs INTEGER DEFAULT 0, read INTEGER DEFAULT 1, error INTEGER DEFAULT 0,"
                + " has_attachment INTEGER DEFAULT 0, type INTEGER DEFAULT 0,"
                + " readcount INTEGER DEFAULT 0, settotop INTEGER DEFAULT 0)");
        sDb.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY, address TEXT)");
        Robolectric.setupContentProvider(TestTelephonyProvider.class, "sms");
        Robolectric.setupContentProvider(TestTelephonyProvider.class, "mms-sms");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private static int boxType(String box) {
        if ("inbox".equals(box)) return 1;
        if ("sent".equals(box)) return 2;
        if ("draft".equals(box)) return 3;
        if ("outbox".equals(box)) return 4;
        if ("failed".equals(box)) return 5;
        if ("queued".equals(box)) return 6;
        return 0;
    }

    private static String and(String w, String selection) {
        if (selection == null) return w;
        return w == null ? selection : w + " AND (" + selection + ")";
    }

    private static String smsWhere(Uri uri, String selection) {
        List<String> seg = uri.getPathSegments();
        String w = null;
        if (seg.size() == 1 && seg.get(0).matches("\\d+")) {
            w = "_id=" + seg.get(0);
        } else if (seg.size() >= 1 && boxType(seg.get(0)) != 0) {
            w = "type=" + boxType(seg.get(0));
            if (seg.size() == 2) w += " AND _id=" + Long.parseLong(seg.get(1));
        }
        return and(w, selection);
    }

    private static String mmsSmsTable(Uri uri) {
        return "canonical-addresses".equals(uri.getPathSegments().get(0))
                ? "canonical_addresses" : "threads";
    }

    private static long addressId(String address) {
        Cursor c = sDb.query("canonical_addresses", new String[] { "_id" }, "address=?",
                new String[] { address }, null, null, null);
        try {
            if (c.moveToFirst()) return c.getLong(0);
        } finally {
            c.close();
        }
        ContentValues v = new ContentValues();
        v.put("address", address);
        return sDb.insert("canonical_addresses", null, v);
    }

    /** The thread of these recipients, made when there is none. */
    private static long threadId(List<String> recipients) {
        List<String> ids = new ArrayList<String>();
        for (String r : recipients) ids.add(String.valueOf(addressId(r)));
        String recipientIds = TextUtils.join(" ", ids);
        Cursor c = sDb.query("threads", new String[] { "_id" }, "recipient_ids=?",
                new String[] { recipientIds }, null, null, null);
        try {
            if (c.moveToFirst()) return c.getLong(0);
        } finally {
            c.close();
        }
        ContentValues v = new ContentValues();
        v.put("recipient_ids", recipientIds);
        v.put("date", System.currentTimeMillis());
        return sDb.insert("threads", null, v);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args,
            String sortOrder) {
        if ("sms".equals(uri.getAuthority())) {
            return sDb.query("sms", projection, smsWhere(uri, selection), args, null, null, sortOrder);
        }
        List<String> seg = uri.getPathSegments();
        if ("threadID".equals(seg.get(0))) {
            MatrixCursor c = new MatrixCursor(new String[] { "_id" });
            c.addRow(new Object[] { threadId(uri.getQueryParameters("recipient")) });
            return c;
        }
        if ("search".equals(seg.get(0))) {
            return sDb.query("sms", new String[] { "_id", "thread_id", "address", "body", "date" },
                    "type!=3 AND body LIKE ?", new String[] { "%" + uri.getQueryParameter("pattern") + "%" },
                    null, null, "date DESC");
        }
        if ("conversations".equals(seg.get(0)) && seg.size() == 2) {
            // One thread's messages, each marked as an sms row.
            String[] cols = new String[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String p = projection[i];
                cols[i] = "transport_type".equals(p) ? "'sms' AS transport_type"
                        : ("sub".equals(p) || "msg_box".equals(p)) ? "NULL AS " + p : p;
            }
            return sDb.query("sms", cols, and("type!=3 AND thread_id=" + Long.parseLong(seg.get(1)),
                    selection), args, null, null, sortOrder == null ? "date ASC" : sortOrder);
        }
        return sDb.query(mmsSmsTable(uri), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if ("sms".equals(uri.getAuthority())) {
            ContentValues v = new ContentValues(values);
            int type = uri.getPathSegments().isEmpty() ? 0 : boxType(uri.getPathSegments().get(0));
            if (type != 0) v.put("type", type);
            Long thread = v.getAsLong("thread_id");
            if ((thread == null || thread == 0) && v.getAsString("address") != null) {
                List<String> r = new ArrayList<String>();
                r.add(v.getAsString("address"));
                v.put("thread_id", threadId(r));
            }
            return ContentUris.withAppendedId(Uri.parse("content://sms"), sDb.insert("sms", null, v));
        }
        return ContentUris.withAppendedId(uri, sDb.insert(mmsSmsTable(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        if ("sms".equals(uri.getAuthority())) {
            return sDb.update("sms", values, smsWhere(uri, selection), args);
        }
        return sDb.update(mmsSmsTable(uri), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        if ("sms".equals(uri.getAuthority())) {
            return sDb.delete("sms", smsWhere(uri, selection), args);
        }
        return sDb.delete(mmsSmsTable(uri), selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
