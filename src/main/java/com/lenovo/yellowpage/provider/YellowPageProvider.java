package com.lenovo.yellowpage.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.lenovo.yellowpage.utils.YellowPageUtils;

/**
 * The yellow-page provider (authority com.lenovo.yellowpage): one SQLite table for each path of
 * YellowPageProviderContract. Callers pass raw selections and sort orders. "filter" reads the
 * number lookup table, matched by the number appended to the URI. A change of dialer_search sends
 * YellowPageUtils.YellowPageDialerSearchUpdate so the dialer's search cache syncs again.
 */
public class YellowPageProvider extends ContentProvider {
    private static final String DB_NAME = "yellowpage.db";
    /**
     * onUpgrade is empty, so this version holds the only schema there is.
     */
    private static final int DB_VERSION = 1;

    private static final String TABLE_PHOTO = "photo";
    private static final String TABLE_CONTENT_VALUES = "content_values";
    private static final String TABLE_SOURCE = "source";
    private static final String TABLE_ENTRY = "entry";
    private static final String TABLE_NUMBER_LOOKUP = "number_lookup";
    private static final String TABLE_DIALER_SEARCH = "dialer_search";
    private static final String TABLE_EXPRESS = "express";
    private static final String TABLE_CACHE = "cache";

    /**
     * The match codes double as indexes into sTables and the paths array, so they must stay 1–9 in
     * the order of those arrays.
     */
    private static final int PHOTO = 1;
    private static final int CONTENT_VALUES = 2;
    private static final int SOURCE = 3;
    private static final int ENTRY = 4;
    private static final int NUMBER_LOOKUP = 5;
    private static final int DIALER_SEARCH = 6;
    private static final int FILTER = 7;
    private static final int EXPRESS = 8;
    private static final int CACHE = 9;
    /**
     * Bit ORed into a code for a single-row URI. entry/7 matches as 4|0x100 = 0x104, and 0x104 &
     * ~ITEM gives 4, the entry table.
     */
    private static final int ITEM = 0x100;

    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Index 0 is unused because codes start at 1.
     */
    private static final String[] sTables = new String[10];

    static {
        String[] paths = { null, "photo", "content_values", "source", "entry", "number_lookup",
                "dialer_search", "filter", "express", "cache" };
        String[] tables = { null, TABLE_PHOTO, TABLE_CONTENT_VALUES, TABLE_SOURCE, TABLE_ENTRY,
                TABLE_NUMBER_LOOKUP, TABLE_DIALER_SEARCH, TABLE_NUMBER_LOOKUP, TABLE_EXPRESS, TABLE_CACHE };
        for (int i = 1; i < paths.length; i++) {
            sMatcher.addURI(YellowPageProviderContract.AUTHORITY, paths[i], i);
            sTables[i] = tables[i];
        }
        for (int i = 1; i < paths.length; i++) {
            if (i == FILTER) {
                // A filter item ends in a phone number, not a row id, so it takes any text.
                sMatcher.addURI(YellowPageProviderContract.AUTHORITY, paths[i] + "/*", i | ITEM);
            } else {
                sMatcher.addURI(YellowPageProviderContract.AUTHORITY, paths[i] + "/#", i | ITEM);
            }
        }
    }

    private DatabaseHelper mHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_PHOTO + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "file_name TEXT UNIQUE, url TEXT, thumbnil BLOB, path TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_CONTENT_VALUES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "key TEXT, content TEXT, version TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_SOURCE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "provider_id TEXT UNIQUE, provider_name TEXT, provider_icon TEXT, url TEXT,"
                    + " allow_num_lookup INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE " + TABLE_ENTRY + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "system_id TEXT, source_id TEXT, source_name TEXT, allow_num_lookup INTEGER DEFAULT 0,"
                    + " content TEXT, version TEXT, category_id TEXT, starred INTEGER DEFAULT 0,"
                    + " viewed_time INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE " + TABLE_NUMBER_LOOKUP + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "system_id TEXT, source_id TEXT, source_name TEXT, allow_num_lookup INTEGER DEFAULT 0,"
                    + " name TEXT, number TEXT, photo TEXT, tag TEXT, normalized_num TEXT, min_match TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_DIALER_SEARCH + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "system_id TEXT, source_id TEXT, source_name TEXT, allow_num_lookup INTEGER DEFAULT 0,"
                    + " name TEXT, numbers TEXT, icon TEXT, pinyin TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_EXPRESS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "company TEXT, track_no TEXT, content TEXT, time INTEGER)");
            db.execSQL("CREATE TABLE " + TABLE_CACHE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "url TEXT, time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        mHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * An unmatched URI throws instead of returning null or 0, so every public method fails loudly
     * on a wrong path.
     */
    private static int match(Uri uri) {
        int code = sMatcher.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return code;
    }

    /** Adds the row id of an item URI to the caller's selection. */
    private static String whereWithId(Uri uri, int code, String selection) {
        if ((code & ITEM) == 0) {
            return selection;
        }
        String idWhere = "_id=?";
        // A caller's selection "starred=1" on entry/7 becomes "_id=? AND (starred=1)". The
        // parentheses keep an OR in the caller's clause from escaping the id condition.
        return TextUtils.isEmpty(selection) ? idWhere : idWhere + " AND (" + selection + ")";
    }

    /** The args of whereWithId's selection: the row id of an item URI, then the caller's args. */
    private static String[] whereArgsWithId(Uri uri, int code, String[] selectionArgs) {
        if ((code & ITEM) == 0) {
            return selectionArgs;
        }
        // The id arg comes first because the "_id=?" placeholder comes first in the combined
        // selection. For entry/7 with args ["1"], the result is ["7", "1"].
        return DatabaseUtils.appendSelectionArgs(
                new String[] { String.valueOf(ContentUris.parseId(uri)) },
                selectionArgs == null ? new String[0] : selectionArgs);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int code = match(uri);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(sTables[code & ~ITEM]);
        if (code == (FILTER | ITEM)) {
            // filter/<number>: rows whose stored min match equals the number's
            String minMatch = PhoneNumberUtils.toCallerIDMinMatch(uri.getLastPathSegment());
            qb.appendWhere("min_match=");
            // The min match is escaped and quoted into the WHERE clause, not bound as an arg, so
            // the caller's selectionArgs still line up with their own placeholders.
            qb.appendWhereEscapeString(String.valueOf(minMatch));
        } else if ((code & ITEM) != 0) {
            // appendWhere goes ahead of the caller's selection in the final WHERE clause, so the
            // id arg must be first in selectionArgs.
            qb.appendWhere("_id=?");
            selectionArgs = whereArgsWithId(uri, code, selectionArgs);
        }
        Cursor c = qb.query(mHelper.getReadableDatabase(), projection, selection, selectionArgs,
                null, null, sortOrder);
        // Observers of this URI are told when notifyChange is later called for it.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        int code = match(uri);
        String table = sTables[code & ~ITEM];
        // entry/5 gives "vnd.android.cursor.item/vnd.lenovo.yellowpage.entry". The plain entry
        // path gives the same suffix with "cursor.dir".
        return ((code & ITEM) != 0 ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/")
                + "vnd.lenovo.yellowpage." + table;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        // Item and filter URIs name existing rows or lookups, not a table to add to. Past this
        // check, code is a bare table code and indexes sTables directly.
        if ((code & ITEM) != 0 || code == FILTER) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        // When a lookup row brings a number but no min_match, its normalized and min-match forms
        // are derived here so the filter query can find it. A caller that gives min_match itself
        // keeps its own value.
        if (code == NUMBER_LOOKUP && values.containsKey("number") && !values.containsKey("min_match")) {
            String number = values.getAsString("number");
            values.put("normalized_num", PhoneNumberUtils.normalizeNumber(number));
            values.put("min_match", PhoneNumberUtils.toCallerIDMinMatch(number));
        }
        long id = mHelper.getWritableDatabase().insert(sTables[code], null, values);
        // SQLite reports a failed insert as -1. The caller then gets null, and observers are not
        // notified.
        if (id < 0) {
            return null;
        }
        notifyChange(uri, code);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int code = match(uri);
        if ((code & ITEM) != 0 || code == FILTER) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count = 0;
        // All rows go in one transaction with a single change notification, instead of one commit
        // and one notification per row.
        db.beginTransaction();
        try {
            for (ContentValues v : values) {
                if (code == NUMBER_LOOKUP && v.containsKey("number") && !v.containsKey("min_match")) {
                    String number = v.getAsString("number");
                    v.put("normalized_num", PhoneNumberUtils.normalizeNumber(number));
                    v.put("min_match", PhoneNumberUtils.toCallerIDMinMatch(number));
                }
                // A row that fails to insert is skipped and not counted, and the rest still
                // commit. The returned count can therefore be smaller than values.length.
                if (db.insert(sTables[code & ~ITEM], null, v) >= 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Observers and the dialer-search broadcast are triggered only when at least one row went
        // in.
        if (count > 0) {
            notifyChange(uri, code);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        int count = mHelper.getWritableDatabase().delete(sTables[code & ~ITEM],
                whereWithId(uri, code, selection), whereArgsWithId(uri, code, selectionArgs));
        // A delete that matches nothing sends no notification.
        if (count > 0) {
            notifyChange(uri, code);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        int count = mHelper.getWritableDatabase().update(sTables[code & ~ITEM], values,
                whereWithId(uri, code, selection), whereArgsWithId(uri, code, selectionArgs));
        if (count > 0) {
            notifyChange(uri, code);
        }
        return count;
    }

    private void notifyChange(Uri uri, int code) {
        Context context = getContext();
        context.getContentResolver().notifyChange(uri, null);
        // The code is masked, so a write to a single dialer_search row also sends the broadcast.
        if ((code & ~ITEM) == DIALER_SEARCH) {
            Intent intent = new Intent(YellowPageUtils.YellowPageDialerSearchUpdate);
            // setPackage limits delivery of the broadcast to receivers in this app's own package.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }
}
