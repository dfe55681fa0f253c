/*
 * Plain holder for one row of the auto-record number table, filled from a cursor row by
 * fromCursor.
 */
package com.lenovo.ideafriend.autorecord.data;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.lenovo.ideafriend.autorecord.provider.AutoRecordDBHelper.AutoRecordDatabase.TableAutoRecordNumber.TABLE_COLUMNS;

public class AutoRecordData {
    public int itemId;
    public String itemName;
    public String itemNumber;
    public String itemFormattedNumber;
    /**
     * The add_date value, in epoch milliseconds as written by the helper methods.
     */
    public long itemAddInfo;

    public AutoRecordData() {

    }

    /**
     * Reads the cursor's current row by column name, so the cursor must already be positioned on a
     * row and its projection must include _id, name, number, formalized_number and add_date, or
     * getColumnIndexOrThrow throws IllegalArgumentException. A null cursor prints a stack trace
     * and yields null.
     */
    public static AutoRecordData fromCursor(Cursor cursor) {
        if (cursor == null) {
            new Exception("AutoRecordData.fromCursor(cursor) - cursor is invalid").printStackTrace();
            return null;
        } else {
            AutoRecordData newInfo = new AutoRecordData();
            newInfo.itemId = cursor.getInt(cursor.getColumnIndexOrThrow(BaseColumns._ID));
            newInfo.itemName = cursor.getString(cursor.getColumnIndexOrThrow(TABLE_COLUMNS.NAME));
            newInfo.itemNumber = cursor.getString(cursor.getColumnIndexOrThrow(TABLE_COLUMNS.NUMBER));
            newInfo.itemFormattedNumber = cursor.getString(cursor.getColumnIndexOrThrow(TABLE_COLUMNS.FORMALIZED_NUMBER));
            newInfo.itemAddInfo = cursor.getLong(cursor.getColumnIndexOrThrow(TABLE_COLUMNS.ADD_DATE));

            return newInfo;

        }
    }
}
