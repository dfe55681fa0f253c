/*
 * Reads and writes SIM card records through a content provider whose URI depends on the platform
 * that IdeafriendAdapter reports: the telephony siminfo table on MTK, the app's own provider
 * otherwise. Query methods select by slot, ICC id, display name or row id. They take the first
 * matching row, or every row, turn each one into a SIMInfo with fromCursor, and always close the
 * cursor in a finally block. On MTK the card type comes from IdeafriendAdapter for slots 0 and 1
 * rather than from a column, and every write method returns without touching the provider. On
 * other platforms, writes go through ContentResolver update or insert and return the affected row
 * count or a Uri.
 */
package com.lenovo.ideafriend.utils.siminfo;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.BaseColumns;

import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.adapter.IdeafriendAdapter.CardType;
import com.lenovo.adapter.IdeafriendAdapter.Platform;

import java.util.ArrayList;
import java.util.List;

public class SIMInfo {

    private static final String TAG = "SIMInfo";
    private static final boolean DEBUG = true;

    public String mICCId;
    public String mDisplayName = "";
    public String mNumber = "";
    public int mColor;
    /**
     * Starts at -1, the same value as Sim_Info.SLOT_NONE, so an object not filled from a row reads
     * as "in no slot".
     */
    public int mSlot = -1;
    public long mSimId;
    /**
     * Stays UNKNOW when fromCursor cannot work out a type, for example an MTK row whose slot is
     * not 0 or 1.
     */
    public CardType mType = CardType.UNKNOW;

    /**
     * Column names and constants of the siminfo table, shared by every query and update below.
     */
    public static final class Sim_Info implements BaseColumns {
        public static final String ICC_ID = "icc_id";
        public static final String COLOR = "color";
        public static final String SLOT = "slot";
        public static final String DISPLAY_NAME = "display_name";
        public static final String NUMBER = "number";
        public static final String TYPE = "type";

        /**
         * Not final, but assigned once in the static block from the platform check, so every
         * method in the class talks to the same provider for the life of the loaded class.
         */
        public static Uri CONTENT_URI;

        static {
            if (IdeafriendAdapter.getPlatForm() == Platform.MTK) {
                CONTENT_URI =
                        Uri.parse("content://telephony/siminfo");
            } else {
                CONTENT_URI = Uri.parse("content://com.lenovo.ideafriend.ideafriendprovider/siminfo");
            }
        }
        /**
        * Value for SLOT column indicating that this SIM is in no slot.
        */
        public static final int SLOT_NONE = -1;

        public static final int DISPLAY_NUMBER_FIRST = 0x01;
        public static final int DISPLAY_NUMBER_LAST = 0x02;

        /**
        * Default sort order.
        */
        public static final String DEFAULT_SORT_ORDER = "name ASC";

        public static final int COLOR_DEFAULT = 0x112233;
    }

    public static class ErrorCode {
        /**
         * Generic error code.
         */
        public static final int ERROR_GENERAL = -1;
        /**
         * The given name is already exist
         */
        public static final int ERROR_NAME_EXIST = -2;
    }
    
    /**
     * Reads the row the cursor is currently on, so callers must have moved to a valid row first.
     * getColumnIndexOrThrow throws if a column is missing, which is why every caller queries with
     * a null projection (all columns).
     */
    private static SIMInfo fromCursor(Cursor cursor) {
        SIMInfo info = new SIMInfo();
        info.mSimId = cursor.getLong(cursor.getColumnIndexOrThrow(Sim_Info._ID));
        info.mICCId = cursor.getString(cursor.getColumnIndexOrThrow(Sim_Info.ICC_ID));
        info.mDisplayName = cursor.getString(cursor.getColumnIndexOrThrow(
                Sim_Info.DISPLAY_NAME));
        info.mNumber = cursor.getString(cursor.getColumnIndexOrThrow(Sim_Info.NUMBER));
        info.mColor = cursor.getInt(cursor.getColumnIndexOrThrow(Sim_Info.COLOR));
        info.mSlot = cursor.getInt(cursor.getColumnIndexOrThrow(Sim_Info.SLOT));
        if (IdeafriendAdapter.getPlatForm() == Platform.MTK) {
            // Only slots 0 and 1 are passed to the adapter; a row with slot -1 or any other value
            // keeps the default type UNKNOW.
            if (info.mSlot == 0 || info.mSlot == 1) {
                try {
                    info.mType = IdeafriendAdapter.getSimCardTypeDualCard(info.mSlot);
                } catch (RemoteException e){
                    // do nothing
                }
            }
        } else {
            // Off MTK the type is stored as text in the table, written by insertICCId or
            // setCardType.
            String type = cursor.getString(cursor.getColumnIndexOrThrow(Sim_Info.TYPE));
            info.mType = getCardTypeFromString(type);
        }
        return info;
    }
    
    /**
     * Compares the stored text with each enum constant's string form, so text equal to
     * CardType.USIM's string gives USIM. Null or unmatched text gives UNKNOW.
     */
    private static CardType getCardTypeFromString(String src) {
        CardType type = CardType.UNKNOW;
        if (null != src) {
            if (src.equals(CardType.SIM + "")) {
                type = CardType.SIM;
            } else if (src.equals(CardType.USIM + "")) {
                type = CardType.USIM;
            } else if (src.equals(CardType.UIM + "")) {
                type = CardType.UIM;
            }
        }
        return type;
    }

    /**
     * Works only on MTK and returns null on other platforms without querying. The long slot is
     * passed as a string selection argument.
     */
    private static SIMInfo querySimInfoBySlotId(Context context, long slotId) {
        SIMInfo simInfo = null;
        if (IdeafriendAdapter.getPlatForm() == Platform.MTK) {
            String selectionSql = Sim_Info.SLOT + "=?";
            Cursor cursor = null;
            ContentResolver resolver = context.getContentResolver();
            try {
                cursor = resolver.query(Sim_Info.CONTENT_URI, null, selectionSql, new String[]{slotId + ""}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    simInfo = SIMInfo.fromCursor(cursor);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
         }
        return simInfo;
    }

    /**
     * Same lookup as getSIMInfoById but without its check for ids of zero or below, so any id is
     * sent to the provider.
     */
    private static SIMInfo querySimInfoById(Context context, long simId) {
        SIMInfo simInfo = null;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(ContentUris.withAppendedId(
                    Sim_Info.CONTENT_URI, simId), null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                simInfo = SIMInfo.fromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return simInfo;
    }

    /**
    * Get all the SIM accounts that are inserted in a slot.
    */
    public static List<SIMInfo> getInsertedSIMList(Context ctx) {
        ArrayList<SIMInfo> list = new ArrayList<SIMInfo>();
        // The selection compares slot with SLOT_NONE as a literal in the SQL, giving "slot!=-1",
        // so rows for SIMs in no slot are left out.
        Cursor cursor = ctx.getContentResolver().query(Sim_Info.CONTENT_URI, null,
                Sim_Info.SLOT + "!=" + Sim_Info.SLOT_NONE, null, null);
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(SIMInfo.fromCursor(cursor));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // With more than one row and the first not in slot 0, the first entry is moved to the end.
        // For example, rows in slots [1, 0] become [0, 1], while [1, 2, 0] becomes [2, 0, 1],
        // since only one rotation is done. The query passes no sort order, so the incoming order
        // is whatever the provider returns.
        if (list.size() > 1) {
            SIMInfo info = list.get(0);
            if (info.mSlot != 0) {
                list.remove(info);
                list.add(info);
            }
        }
        return list;
    }

    public static List<SIMInfo> getAllSIMList(Context ctx) {
        ArrayList<SIMInfo> simList = new ArrayList<SIMInfo>();
        // Returns every row, inserted or not, on MTK only; on other platforms the result is an
        // empty list.
        if (IdeafriendAdapter.getPlatForm() == Platform.MTK) {
            Cursor cursor = null;
            try {
                cursor = ctx.getContentResolver().query(Sim_Info.CONTENT_URI, null, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        simList.add(SIMInfo.fromCursor(cursor));
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return simList;
    }

    /**
    * Get the SIMInfo by the unique Id for SIM.
    */
    public static SIMInfo getSIMInfoById(Context ctx, long SIMId) {
        // Ids of zero or below are rejected without a query and give null.
        if (SIMId <= 0) {
            return null;
        }
        Cursor cursor = null;
        try {
            // Appends the id to the content URI so the provider selects a single row by its _ID.
            cursor = ctx.getContentResolver().query(ContentUris.withAppendedId(Sim_Info.CONTENT_URI, SIMId),
                    null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return SIMInfo.fromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
    * Get the SIMInfo by the unique name assigned for SIM.
    */
    public static SIMInfo getSIMInfoByName(Context ctx, String SIMName) {
        // If several rows share the display name, only the first one returned is used.
        if (SIMName == null) {
            return null;
        }
        final String where = Sim_Info.DISPLAY_NAME + "=?";
        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(Sim_Info.CONTENT_URI, null,
                    where, new String[] {SIMName}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return SIMInfo.fromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
    * Get the SIMInfo in the slotId.
    */
    public static SIMInfo getSIMInfoBySlot(Context context, int slotId) {
        String selectionSql = Sim_Info.SLOT + "=?";
        // The int slot is turned into a string selection argument through concatenation; slot -1
        // would select the rows that are in no slot.
        int[] param = {slotId};
        Cursor cursor = null;
        SIMInfo simInfo = null;
        ContentResolver resolver = context.getContentResolver();
        try {
            cursor = resolver.query(Sim_Info.CONTENT_URI, null,
                    selectionSql, new String[]{param[0] + ""}, null);
            if (cursor != null && cursor.moveToFirst()) {
                simInfo = SIMInfo.fromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return simInfo;
    }

    /**
    * Get the SIMInfo by the ICCID of the SIM.
    */
    public static SIMInfo getSIMInfoByICCId(Context context, String iccid) {
        String selectionSql = Sim_Info.ICC_ID + "=?";
        String[] param = {iccid};
        SIMInfo simInfo = null;
        Cursor cursor = null;
        ContentResolver resolver = context.getContentResolver();
        try {
            cursor = resolver.query(Sim_Info.CONTENT_URI, null,
                    selectionSql, param, null);
            if (cursor != null && cursor.moveToFirst()) {
                simInfo = SIMInfo.fromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return simInfo;
    }

    /**
     * Returns -1 both for an id of zero or below and for an id with no row, which is the same
     * value as SLOT_NONE. Callers therefore cannot tell a missing record from a SIM that is not
     * inserted.
     */
    public static int getSlotById(Context ctx, long SIMId) {
        if (SIMId <= 0) {
            return -1;
        }
        int result = -1;
        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(ContentUris.withAppendedId(
                    Sim_Info.CONTENT_URI, SIMId),
                    new String[] {Sim_Info.SLOT}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The projection holds only the slot column, so its value is read at index 0.
                result = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Like getSlotById but matched on display name; duplicate names yield the first row's slot,
     * and null or unmatched names yield -1.
     */
    public static int getSlotByName(Context ctx, String SIMName) {
        if (SIMName == null) {
            return -1;
        }
        int result = -1;
        final String where = Sim_Info.DISPLAY_NAME + "=?";
        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(Sim_Info.CONTENT_URI,
                    new String[] {Sim_Info.SLOT}, where, new String[] {SIMName}, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
    * Get the number of inserted SIMs.
    */
    public static int getInsertedSIMCount(Context ctx) {
        int result = 0;
        Cursor cursor = null;
        try {
            // Uses the same "slot!=-1" selection as getInsertedSIMList, so the count matches that
            // list's size.
            cursor = ctx.getContentResolver().query(Sim_Info.CONTENT_URI, null,
                    Sim_Info.SLOT + "!=" + Sim_Info.SLOT_NONE, null, null);
            if (cursor != null) {
                result = cursor.getCount();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Unlike getAllSIMList, this count is not limited to MTK, so on other platforms it can be
     * above zero while that list is empty.
     */
    public static int getAllSIMCount(Context ctx) {
        int result = 0;
        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(Sim_Info.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                result = cursor.getCount();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
    * Get the defined format to display the phone number.
    */
    public static int getDisplayNumberFormat() {
        // The result is fixed to DISPLAY_NUMBER_FIRST no matter the SIM or settings.
        return Sim_Info.DISPLAY_NUMBER_FIRST;
    }
    
    /**
     * The context is not used; the value filled from the row by fromCursor is returned as is.
     */
    public String getDisplayName(Context context) {
        return mDisplayName;
    }

    public String getDisplayNumber(Context context) {
        return mNumber;
    }

    /**
     * update simInfo on DB.
     */
    public static int updateSimInfoOnDB(Context context, long simId, int slotId, 
            String displayName, String number, int color) {
        int count = 0;
        // On MTK nothing is written and 0 is returned.
        if (IdeafriendAdapter.getPlatForm() == Platform.MTK) {
            return count;
        }
        // Null name and number are stored as empty strings, so these columns are not set to null
        // by this call.
        if (null == displayName) {
            displayName = "";
        }
        if (null == number) {
            number = "";
        }
        Uri uri = ContentUris.withAppendedId(Sim_Info.CONTENT_URI, simId);
        // Initial capacity 4 matches the four values put below; slot, name, number and color are
        // all overwritten together.
        ContentValues cv = new ContentValues(4);
        cv.put(Sim_Info.SLOT, slotId);
        cv.put(Sim_Info.DISPLAY_NAME, displayName);
        cv.put(Sim_Info.NUMBER, number);
        cv.put(Sim_Info.COLOR, color);
        ContentResolver resolver = context.getContentResolver();
        // Returns the number of rows the provider reports as changed for this id URI; 0 means no
        // row with that id was updated.
        count = resolver.update(uri, cv, null, null);
        return count;
    }

    /**
     * Set the slot of every SIM to none.
     */
    public static int setAllSlotIdNone(Context context) {
        int count = 0;
        // Only off MTK, every row whose slot is not -1 is set back to -1. The count returned is
        // the number of rows cleared, and 0 on MTK.
        if (IdeafriendAdapter.getPlatForm() != Platform.MTK) {
            ContentValues cv = new ContentValues();
            cv.put(Sim_Info.SLOT, Sim_Info.SLOT_NONE);
            String where = Sim_Info.SLOT + "!=" + Sim_Info.SLOT_NONE;
            ContentResolver resolver = context.getContentResolver();
            count = resolver.update(Sim_Info.CONTENT_URI, cv, where, null);
        }
        return count;
    }

    /**
     * Set SIM display name.
     */
    public static int setDisplayName(Context context, String displayName, long simId) {
        int count = 0;
        // Like the other setters, this skips the write on MTK and reports 0 rows.
        if (IdeafriendAdapter.getPlatForm() == Platform.MTK) {
            return count;
        }
        Uri uri = ContentUris.withAppendedId(Sim_Info.CONTENT_URI, simId);
        ContentValues cv = new ContentValues(1);
        cv.put(Sim_Info.DISPLAY_NAME, displayName);
        ContentResolver resolver = context.getContentResolver();
        count = resolver.update(uri, cv, null, null);
        return count;
    }

    /**
     * Set SIM Number.
     */
    public static int setNumber(Context context, String number, long simId) {
        int count = 0;
        if (IdeafriendAdapter.getPlatForm() == Platform.MTK) {
            return count;
        }
        Uri uri = ContentUris.withAppendedId(Sim_Info.CONTENT_URI, simId);
        ContentValues cv = new ContentValues(1);
        cv.put(Sim_Info.NUMBER, number);
        ContentResolver resolver = context.getContentResolver();
        count = resolver.update(uri, cv, null, null);
        return count;
    }

    /**
     * Set SIM color.
     */
    public static int setColor(Context context, int color, long simId) {
        int count = 0;
        if (IdeafriendAdapter.getPlatForm() == Platform.MTK) {
            return count;
        }
        Uri uri = ContentUris.withAppendedId(Sim_Info.CONTENT_URI, simId);
        ContentValues cv = new ContentValues(1);
        cv.put(Sim_Info.COLOR, color);
        ContentResolver resolver = context.getContentResolver();
        count = resolver.update(uri, cv, null, null);
        return count;
    }

    /**
     * The text is read back through getCardTypeFromString, so it must equal a CardType constant's
     * string form or the record reads as UNKNOW.
     */
    public static int setCardType(Context context, String cardType, long simId) {
        int count = 0;
        if (IdeafriendAdapter.getPlatForm() == Platform.MTK) {
            return count;
        }
        Uri uri = ContentUris.withAppendedId(Sim_Info.CONTENT_URI, simId);
        ContentValues cv = new ContentValues(1);
        cv.put(Sim_Info.TYPE, cardType);
        ContentResolver resolver = context.getContentResolver();
        count = resolver.update(uri, cv, null, null);
        return count;
    }
    
    /**
     * Insert the ICCID and return the Uri, the ICCID must be unique.
     * @return uri-The Uri of the SIM based on the simId
     */
    public static Uri insertICCId(Context ctx, String iccId, String type, int slotId) {
        // The platform check comes before the null checks, so on MTK null arguments return null
        // instead of throwing.
        if (IdeafriendAdapter.getPlatForm() == Platform.MTK) {
            return null;
        }
        if (null == iccId) {
            throw new IllegalArgumentException("ICCId should not null.");
        }
        if (null == type) {
            throw new IllegalArgumentException("card type should not null.");
        }
        Uri uri = null;
        String where = Sim_Info.ICC_ID + "=?";
        ContentResolver resolver = ctx.getContentResolver();
        // The projection is _ID then SLOT, so below the row id is read at index 0 and the slot at
        // index 1. The cursor is opened before the try, so a throwing query leaves nothing to
        // close.
        Cursor cursor = resolver.query(Sim_Info.CONTENT_URI,
                new String[] {Sim_Info._ID, Sim_Info.SLOT}, where,
                new String[] {iccId}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // The same ICCID already exist
                long simId = cursor.getLong(0);
                int slot = cursor.getInt(1);
                uri = ContentUris.withAppendedId(Sim_Info.CONTENT_URI, simId);
                // An existing ICC id keeps its row and only its slot is changed, and only when it
                // differs. For example, a card stored with slot -1 and now reported in slot 0 is
                // updated to 0. The type argument is ignored for existing rows, and the existing
                // row's Uri is returned either way.
                if (slotId != slot) {
                    ContentValues cv = new ContentValues(1);
                    cv.put(Sim_Info.SLOT, slotId);
                    resolver.update(uri, cv, null, null);
                }
            } else {
                // A new row gets only ICC id, type and slot; name, number and color are left to
                // whatever the provider sets on insert.
                ContentValues newRecord = new ContentValues();
                newRecord.put(Sim_Info.ICC_ID, iccId);
                newRecord.put(Sim_Info.TYPE, type);
                newRecord.put(Sim_Info.SLOT, slotId);
                uri = resolver.insert(Sim_Info.CONTENT_URI, newRecord);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return uri;
    }
    
    /**
     * Get the sim id by the slot index.
     * @param slotId
     * @return sim id, or -2 if none
     */
    public static long getSimIdBySlot(Context context, int slotId) {
        // Returns the _ID of the first row in the given slot, or -2 when no row matches or the
        // cursor is null.
        ContentResolver resolver = context.getContentResolver();
        String selectionSql = Sim_Info.SLOT + "=?";
        int[] param = {slotId};
        Cursor cursor = null;
        try {
            cursor = resolver.query(Sim_Info.CONTENT_URI, new String[]{Sim_Info._ID},
                    selectionSql, new String[]{param[0] + ""}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -2L;
    }

    @Override
    public String toString() {
        // Lists every field of the record in one line of text.
        return "sim id: " + mSimId
                + " slot id: " + mSlot
                + " iccid: " + mICCId
                + " type: " + mType
                + " display name: " + mDisplayName
                + " number: " + mNumber
                + " color: " + mColor;
    }
}
