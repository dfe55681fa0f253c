package com.lenovo.ideafriend.spamblocker.data;

import android.database.Cursor;

import com.lenovo.ideafriend.spamblocker.ui.BlackWhiteManageActivity;

/**
 * One row of the blacklist or the whitelist. blockType (blacklist only): 0 SMS, 1 calls, 2 both.
 */
public class BlackWhiteData {

    public int itemId;
    public String itemName;
    public String itemNumber;
    public int blockType;
    public boolean isBlack;

    /**
     * Reads the row the cursor is on; mode tells which list it comes from (only the blacklist has
     * a block type). Null for a null cursor.
     */
    public static BlackWhiteData fromCursor(Cursor cursor, int mode) {
        if (cursor == null) {
            return null;
        }
        BlackWhiteData data = new BlackWhiteData();
        data.itemId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        data.itemName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        data.itemNumber = cursor.getString(cursor.getColumnIndexOrThrow("number"));
        // isBlack comes from the mode, not from the row.
        data.isBlack = (mode == BlackWhiteManageActivity.BLACK_LIST_MODE);
        // Only blacklist cursors are read for block_type, since getColumnIndexOrThrow throws on a
        // missing column. Whitelist rows keep blockType 0.
        if (data.isBlack) {
            data.blockType = cursor.getInt(cursor.getColumnIndexOrThrow("block_type"));
        }
        return data;
    }
}
