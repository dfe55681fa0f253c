package com.lenovo.ideafriend.contacts.group;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Test helper until the device stand-ins land: the groups table of the contacts provider
 * (groups_summary reads the same table, with the member count stored in it).
 */
public class GroupsProvider extends ContentProvider {
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                + " account_type TEXT, data_set TEXT, title TEXT, notes TEXT, group_visible INTEGER,"
                + " auto_add INTEGER DEFAULT 0, favorites INTEGER DEFAULT 0,"
                + " group_is_read_only INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0,"
                + " summ_count INTEGER DEFAULT 0)");
        return true;
    }

    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) return selection;
        String id = "_id=" + ContentUris.parseId(uri);
        return selection == null ? id : id + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        return mDb.query("groups", projection, where(uri, selection), args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, mDb.insert("groups", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return mDb.update("groups", values, where(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return mDb.delete("groups", where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
