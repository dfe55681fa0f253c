package com.lenovo.ideafriend.mms.android.transaction;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/**
 * The smallest "sms" provider the messaging tests need until the device stand-ins
 * (devicehost.DeviceHost) are on main: one in-memory table, the box in the path is the type.
 */
public class TestSmsProvider extends ContentProvider {
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT,"
                + " person INTEGER, date INTEGER, date_sent INTEGER, protocol INTEGER,"
                + " read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, status INTEGER DEFAULT -1,"
                + " type INTEGER, reply_path_present INTEGER, subject TEXT, body TEXT,"
                + " service_center TEXT, locked INTEGER DEFAULT 0, error_code INTEGER DEFAULT 0,"
                + " sub_id INTEGER DEFAULT -1, creator TEXT)");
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

    private static String where(Uri uri, String selection) {
        List<String> seg = uri.getPathSegments();
        String w = null;
        if (seg.size() == 1 && seg.get(0).matches("\\d+")) {
            w = "_id=" + seg.get(0);
        } else if (seg.size() == 1 && boxType(seg.get(0)) != 0) {
            w = "type=" + boxType(seg.get(0));
        } else if (seg.size() == 2) {
            w = "_id=" + Long.parseLong(seg.get(1));
        }
        if (selection == null) return w;
        return w == null ? selection : w + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args,
            String sortOrder) {
        return mDb.query("sms", projection, where(uri, selection), args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues v = new ContentValues(values);
        int type = uri.getPathSegments().isEmpty() ? 0 : boxType(uri.getPathSegments().get(0));
        if (type != 0) v.put("type", type);
        long id = mDb.insert("sms", null, v);
        return ContentUris.withAppendedId(Uri.parse("content://sms"), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return mDb.update("sms", values, where(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return mDb.delete("sms", where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
