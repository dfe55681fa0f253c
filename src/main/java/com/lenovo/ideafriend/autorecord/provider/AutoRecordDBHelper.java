/*
 * Creates and opens the SQLite file autorecord.db, which holds the single autorecord_person table,
 * and publishes the table's name, content URI and column names for the provider and helpers.
 * AutoRecordProvider obtains the helper through the synchronized getInstance, which hands out one
 * shared instance. The schema is built in onCreate at database version 1.
 */
package com.lenovo.ideafriend.autorecord.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.lenovo.ideafriend.autorecord.provider.AutoRecordDBHelper.AutoRecordDatabase.TableAutoRecordNumber.TABLE_COLUMNS;

/**
 * This class extends SQLiteOpenHelper. The sqlite DB used to save the numbers
 * whose calls are recorded automatically.
 */
public class AutoRecordDBHelper extends SQLiteOpenHelper {
    private final static String TAG = AutoRecordDBHelper.class.getSimpleName();

    /**
     * Lazily created shared instance; the Context passed on the first getInstance call is the one
     * it keeps.
     */
    private static AutoRecordDBHelper singleton = null;

    /**
     * Public auto record db Table Interfaces
     */
    public static final class AutoRecordDatabase {
        /**
         * TABLE_URI is the authority URI plus the autorecord_person segment, the path the provider
         * maps to its table operations.
         */
        public interface TableAutoRecordNumber {

            // the name of table
            static final String TABLE_NAME = "autorecord_person";

            // uri of table
            static final Uri TABLE_URI = Uri.withAppendedPath(AutoRecordProvider.AUTHORITY_URI, TABLE_NAME);

            // columns of table
            interface TABLE_COLUMNS {
                /**
                 * Matches the _id INTEGER PRIMARY KEY AUTOINCREMENT column created in onCreate, so
                 * SQLite never reuses an id after deletion.
                 */
                static final String ID = BaseColumns._ID;
                static final String NAME = "name";
                static final String NUMBER = "number";
                static final String FORMALIZED_NUMBER = "formalized_number";
                static final String ADD_DATE = "add_date";
            }
        }
    }

    synchronized public static AutoRecordDBHelper getInstance(Context context) {
        if (singleton == null) {
            singleton = new AutoRecordDBHelper(context);
        }
        return singleton;
    }

    public AutoRecordDBHelper(Context context) {
        this(context, "autorecord.db", null, 1);
    }

    public AutoRecordDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "init AutoRecord DB");
        // number and formalized_number are plain TEXT with no uniqueness constraint, so the schema
        // itself allows duplicate numbers.
        db.execSQL("CREATE TABLE " + AutoRecordDatabase.TableAutoRecordNumber.TABLE_NAME
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + TABLE_COLUMNS.NAME + " TEXT," + TABLE_COLUMNS.NUMBER
                + " TEXT," + TABLE_COLUMNS.FORMALIZED_NUMBER + " TEXT," + TABLE_COLUMNS.ADD_DATE + " INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
