package com.lenovo.ideafriend.spamblocker.data;

import android.content.Context;
import android.database.Cursor;

import com.lenovo.ideafriend.spamblocker.SpamBlockerSuperHelper;

/**
 * One row of the blocked calls history, with the contact name of its number.
 */
public class CallData {

    private long mId;
    private String mNumber;
    private long mBlockdate;
    private String mName;

    /**
     * Reads the row the cursor is on; the name is looked up in the contacts (empty when the
     * number is no contact's).
     */
    public static CallData createFromCursor(Cursor cursor, Context context) {
        CallData data = new CallData();
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks one of these
        // columns.
        data.mId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        data.mNumber = cursor.getString(cursor.getColumnIndexOrThrow("number"));
        data.mBlockdate = cursor.getLong(cursor.getColumnIndexOrThrow("block_date"));
        // This is one contact lookup per row, run on the calling thread.
        data.mName = SpamBlockerSuperHelper.queryContactNameByNumber(context, data.mNumber);
        return data;
    }

    public String getName() {
        return mName;
    }

    public String getNumber() {
        return mNumber;
    }

    public long getBlockdate() {
        return mBlockdate;
    }
}
