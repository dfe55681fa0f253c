package com.lenovo.ideafriend.mms.android.ui;

import android.database.Cursor;

/**
 * One WAP push message (SI or SL) of a WAP push thread, read from a content://wappush row.
 */
public class WPMessageItem {
    public final long mMsgId;
    public final long mThreadId;
    public final String mAddress;
    /** The text of the push; SL messages carry none, then the URL stands for it. */
    public final String mBody;
    public final String mUrl;
    /** Milliseconds. */
    public final long mDate;
    public final int mType;
    public final boolean mLocked;
    public final boolean mRead;

    public WPMessageItem(Cursor cursor) {
        mMsgId = getLong(cursor, "_id");
        mThreadId = getLong(cursor, "thread_id");
        mAddress = getString(cursor, "address");
        mUrl = getString(cursor, "url");
        String text = getString(cursor, "text");
        // A null text, not an empty one, falls back to the URL.
        mBody = text != null ? text : mUrl;
        mDate = getLong(cursor, "date");
        // The type is narrowed to int.
        mType = (int) getLong(cursor, "type");
        mLocked = getLong(cursor, "locked") != 0;
        mRead = getLong(cursor, "read") != 0;
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A missing column or a NULL gives 0, so locked and read then read as false.
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A missing column gives null like a NULL value.
        return index < 0 ? null : cursor.getString(index);
    }
}
