/*
 * Manages the SQLite file that holds scheduled messages: one version-1 table whose column names
 * are the ScheduleSms constants. The insert, update, delete and query helpers each open the
 * database, do one operation and close it before returning, so no connection is held between
 * calls. Rows are addressed by _ID. The address, body, circle, date, time, sim_id and state keys
 * written by ComposeSchSmsActivity match these column names.
 */
package com.lenovo.ideafriend.mms.lenovo.schedule;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

public class ScheduleDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "schedulesms.db";
    private static final int VERSION = 1;
    private static final String TABLE_NAME = "schsms";
    
    /**
     * Lets a caller choose the file name and version; the one-argument constructor fixes them to
     * schedulesms.db and 1.
     */
    public ScheduleDBHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public ScheduleDBHelper(Context context) {
        this(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A circle of 0 means no repetition. sim_id and state fall back to -1 when an insert omits
        // them, while every date and time field falls back to 0.
        db.execSQL("CREATE TABLE " + TABLE_NAME +" (" +
                    ScheduleSms._ID + " INTEGER PRIMARY KEY," +
                    ScheduleSms.ADDRESS + " TEXT," +
                    ScheduleSms.BODY + " TEXT," +
                    ScheduleSms.CIRCLE + " INTEGER DEFAULT 0," +
                    ScheduleSms.YEAR + " INTEGER DEFAULT 0," +
                    ScheduleSms.MONTH + " INTEGER DEFAULT 0," +
                    ScheduleSms.WEEK + " INTEGER DEFAULT 0," +
                    ScheduleSms.DAY + " INTEGER DEFAULT 0," +
                    ScheduleSms.HOUR + " INTEGER DEFAULT 0," +
                    ScheduleSms.MINUTE + " INTEGER DEFAULT 0," +
                    ScheduleSms.SECOND + " INTEGER DEFAULT 0," +
                    ScheduleSms.SIM + " INTEGER DEFAULT -1," +
                    ScheduleSms.STATE + " INTEGER DEFAULT -1," +
                    // The columns of the scheduled-message design (ScheduledMsgProvider).
                    "thread_id INTEGER,is_mms INTEGER DEFAULT 0,sched_msg_uri TEXT," +
                    "send_time_mills INTEGER,sms_id INTEGER,mms_id INTEGER" +
                    ");");
        return;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        return;
    }
    
    public long insert(ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        // SQLiteDatabase.insert returns the new row id, or -1 if the row could not be inserted.
        long rowId = db.insert(TABLE_NAME, null, values);
        db.close();
        
        return rowId;
    }

    public int update(ContentValues values, long rowId) {
        SQLiteDatabase db = getWritableDatabase();
        // rowId is a long, so the condition matches at most one row, and the returned count is 0
        // or 1.
        String where = ScheduleSms._ID + "=" + rowId;
        int rows = db.update(TABLE_NAME, values, where, null);
        db.close();
        
        return rows;
    }
    
    /**
     * Each id gets its own open, delete and close, and the counts are summed. An id with no row
     * adds 0, so a repeated id counts once, and an empty array returns 0 without opening the
     * database.
     */
    public int delete(long[] rowIds) {
        int deleteRows = 0;
        for (long rowId : rowIds) {
            deleteRows += deleteOnce(rowId);
            
        }
        return deleteRows;
    }
    
    public int deleteOnce(long rowId) {
        SQLiteDatabase db = getWritableDatabase();
        String where = ScheduleSms._ID + "=" + rowId;
        int rows = db.delete(TABLE_NAME, where, null);
        db.close();
        
        return rows;
    }
    
    /**
     * The cursor's window is filled before db.close(), so callers can read it after its database
     * has been closed.
     */
    public Cursor query(String[] projectionIn, String whereIn, String[] whereValues,
            String sortOrder) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor ret = db.query(TABLE_NAME, projectionIn, whereIn, 
                              whereValues, null, null, sortOrder);
        ret.getCount();
        db.close();
        return ret;
    }
    
    /**
     * Column names for the schsms table. _ID comes from BaseColumns and serves as the primary key
     * that update, deleteOnce and callers' lookups match on.
     */
    public static final class ScheduleSms implements BaseColumns {
        /** The table as ScheduledMsgProvider serves it. */
        public static final Uri CONTENT_URI =
                Uri.parse("content://" + ScheduledMsgProvider.AUTHORITY + "/schedule");
        public static final String ADDRESS = "address";
        public static final String BODY = "body";
        public static final String CIRCLE = "circle";
        public static final String YEAR = "year";
        public static final String MONTH = "month";
        public static final String WEEK = "week";
        public static final String DAY = "day";
        public static final String HOUR = "hour";
        public static final String MINUTE = "minute";
        public static final String SECOND = "second";
        public static final String SIM = "sim_id";
        public static final String STATE = "state";
    }
}
