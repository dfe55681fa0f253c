/*
 * Holds one row of the private contacts table as plain public fields and builds it from a cursor
 * positioned on that row; the list adapter and the edit screen read its id, name and number.
 */
package com.lenovo.ideafriend.privatecommunication.data;

import android.database.Cursor;

public class PrivateData {

    public int itemId;
    public String itemName;
    public String itemNumber;
    public String itemFormattedNumber;
    public long itemAddInfo;

    /**
     * Reads the current row by column name, so the projection must include _id, name, number,
     * formalized_number and add_date or getColumnIndexOrThrow throws; a null cursor logs a stack
     * trace and yields null.
     */
    public static PrivateData fromCursor(Cursor cursor, int mMode) {
        PrivateData info = null;
        if (cursor == null) {
            new Exception("PrivateData.fromCursor(cursor) - cursor is invalid")
                    .printStackTrace();
        } else {
            info = new PrivateData();
            info.itemId = cursor.getInt(cursor
                    .getColumnIndexOrThrow("_id"));
            info.itemName = cursor.getString(cursor
                    .getColumnIndexOrThrow("name"));
            info.itemNumber = cursor.getString(cursor
                    .getColumnIndexOrThrow("number"));
            info.itemFormattedNumber = cursor.getString(cursor
                    .getColumnIndexOrThrow("formalized_number"));
            // add_date is read with getLong, so a stored value beyond the int range is kept
            // whole.
            info.itemAddInfo = cursor.getLong(cursor
                    .getColumnIndexOrThrow("add_date"));
        }
        return info;
    }

}
