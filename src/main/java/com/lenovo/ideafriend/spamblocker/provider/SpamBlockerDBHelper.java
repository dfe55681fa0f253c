/*
 * Opens the "spamblocker.db" SQLite file and defines its four tables: a blacklist, a whitelist, a
 * call block history and an SMS block history. getInstance hands out one shared helper, and the
 * provider in this package reads and writes through it. onCreate builds the current version-2
 * schema in one pass. onUpgrade migrates a version-1 file in place inside a transaction; a failed
 * migration, or any other old version, drops every table and rebuilds it empty. The nested
 * interfaces hold each table's content URI and column names.
 */
package com.lenovo.ideafriend.spamblocker.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

public class SpamBlockerDBHelper extends SQLiteOpenHelper {
    private static final String TAG = SpamBlockerDBHelper.class.getSimpleName();

    private static SpamBlockerDBHelper singleton = null;

    private static final String DATABASE_NAME = "spamblocker.db";
    public static final int VERSION_1 = 1;
    public static final int VERSION_2 = 2;
    /**
     * Raising this value makes the platform call onUpgrade with the stored version. Only an old
     * version of VERSION_1 has an in-place path; any other old version ends in dropAll, so a new
     * version needs its own case before that happens.
     */
    private static final int DATABASE_VERSION = VERSION_2;

    /**
     * Synchronized so that two first calls at the same moment cannot each build a helper. The
     * Context from the first call is kept, and the contexts of later calls are ignored.
     */
    public static synchronized SpamBlockerDBHelper getInstance(Context context) {
        if (singleton == null) {
            singleton = new SpamBlockerDBHelper(context);
        }
        return singleton;
    }

    public SpamBlockerDBHelper(Context context) {
        this(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Lets a caller choose another file name, cursor factory or version. The single-argument
     * constructor passes the real name, a null factory (the default cursor) and DATABASE_VERSION.
     */
    public SpamBlockerDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Constants only, for callers of the provider. onCreate spells out its SQL by hand and does
     * not use them, so a renamed column has to change in both places.
     */
    public static final class SpamBlockerDatabase {

        public interface TableBlacklist {
            /**
             * Built from the provider's authority. The appended segment must equal the path that
             * SpamBlockerProvider registers in its UriMatcher, or requests on this URI throw
             * UnsupportedOperationException.
             */
            public static final Uri TABLE_URI = Uri.withAppendedPath(SpamBlockerProvider.AUTHORITY_URI,
                    "blacklist");

            interface TABLE_COLUMNS {
                static final String TABLE_NAME = "blacklist";
                static final String _ID = "_id";
                static final String NAME = "name";
                static final String NUMBER = "number";
                static final String FORMALIZED_NUMBER = "formalized_number";
                static final String ADD_DATE = "add_date";
                static final String BLOCK_TYPE = "block_type";
            }
        }

        public interface TableWhitelist {
            public static final Uri TABLE_URI = Uri.withAppendedPath(SpamBlockerProvider.AUTHORITY_URI,
                    "whitelist");
                interface TABLE_COLUMNS {
                    static final String TABLE_NAME = "whitelist";
                    static final String _ID = "_id";
                    static final String NAME = "name";
                    static final String NUMBER = "number";
                    static final String FORMALIZED_NUMBER = "formalized_number";
                    static final String ADD_DATE = "add_date";
                }
        }

        public interface TableCallBlockHistory {
            public static final Uri TABLE_URI = Uri.withAppendedPath(SpamBlockerProvider.AUTHORITY_URI,
                    "call_block_history");
                interface TABLE_COLUMNS {
                    static final String TABLE_NAME = "call_block_history";
                    static final String _ID = "_id";
                    static final String NUMBER = "number";
                    static final String FORMALIZED_NUMBER = "formalized_number";
                    static final String BLOCK_DATE = "block_date";
                    static final String BLOCK_TYPE = "block_type";
                    static final String SUBSCRIPT_ID = "sub_id";
                    static final String BLOCK_MODE = "block_mode";
                }
        }

        public interface TableSmsBlockHistory {
            public static final Uri TABLE_URI = Uri
                    .withAppendedPath(SpamBlockerProvider.AUTHORITY_URI, "sms_block_history");
                interface TABLE_COLUMNS {
                    static final String TABLE_NAME = "sms_block_history";
                    static final String _ID = "_id";
                    static final String NUMBER = "number";
                    static final String FORMALIZED_NUMBER = "formalized_number";
                    static final String BLOCK_DATE = "block_date";
                    static final String DATE_RECEIVED = "date_received";
                    static final String DATE_SENT = "date_sent";
                    static final String SUBJECT = "subject";
                    static final String BODY = "body";
                    static final String READ = "read";
                    static final String SERVICE_CENTER = "service_center";
                    static final String PROTOCOL = "protocol";
                    static final String SUBSCRIPT_ID = "sub_id";
                    static final String ERROR_CODE = "error_code";
                    static final String BLOCK_TYPE = "block_type";
                    static final String PUSH_DATA = "push_data";
                    static final String MMS_TYPE = "mms_type";
                    static final String BLACK_OR_WHITE = "black_or_white";
                }
        }
    }

    /**
     * Runs when the file does not exist yet, and again after dropAll during an upgrade. It creates
     * the version-2 layout directly, so a new install never goes through
     * upgradeDatabaseToVersion2.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "init SpamBlocker DB!");

        String sql = "CREATE TABLE blacklist (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,number TEXT,formalized_number TEXT,add_date INTEGER,block_type INTEGER);";
        db.execSQL(sql);

        sql = "CREATE TABLE whitelist (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,number TEXT,formalized_number TEXT,add_date INTEGER);";
        db.execSQL(sql);

        sql = "CREATE TABLE call_block_history (_id INTEGER PRIMARY KEY AUTOINCREMENT,number TEXT,formalized_number TEXT,block_date INTEGER,block_type INTEGER,sub_id INTEGER,block_mode INTEGER);";
        db.execSQL(sql);

        // push_data and mms_type (DEFAULT 0) are the two columns that upgradeDatabaseToVersion2
        // adds to older files. Their types and default here must stay the same as in those ALTER
        // statements so that both paths give the same schema.
        sql = "CREATE TABLE sms_block_history (_id INTEGER PRIMARY KEY AUTOINCREMENT,number TEXT,formalized_number TEXT,block_date INTEGER,date_received INTEGER,date_sent INTEGER,subject TEXT,body TEXT,read INTEGER,service_center TEXT,protocol INTEGER,sub_id INTEGER,error_code INTEGER,block_type INTEGER,push_data BLOB,mms_type INTEGER DEFAULT 0,black_or_white INTEGER);";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
                + ".");

        // Example: with stored version 1 and new version 2, the columns are added, the transaction
        // commits and the method returns. If the migration throws, the transaction is never marked
        // successful, so endTransaction rolls it back. The break then leaves the switch and
        // reaches the drop-and-recreate code. Any other old version reaches the same code through
        // default.
        switch (oldVersion) {
            case VERSION_1:
                if (newVersion > VERSION_1) {
                    db.beginTransaction();
                    try {
                        upgradeDatabaseToVersion2(db);
                        db.setTransactionSuccessful();
                    } catch (Throwable ex) {
                        Log.e(TAG, ex.getMessage(), ex);
                        break; // fall through to drop and recreate the tables
                    } finally {
                        db.endTransaction();
                    }
                    return;
                }
                // When newVersion is not above VERSION_1, the schema is left as it is.
                return;
            default:
                break;
        }

        Log.e(TAG, "Destroying all old data.");
        dropAll(db);
        onCreate(db);
    }

    /**
     * IF EXISTS keeps a missing table from throwing, so this also works on a partly built file.
     * Every row in all four tables is lost.
     */
    private void dropAll(SQLiteDatabase db) {
        String sql = "DROP TABLE IF EXISTS blacklist";
        db.execSQL(sql);
        sql = "DROP TABLE IF EXISTS whitelist";
        db.execSQL(sql);
        sql = "DROP TABLE IF EXISTS call_block_history";
        db.execSQL(sql);
        sql = "DROP TABLE IF EXISTS sms_block_history";
        db.execSQL(sql);
    }

    /**
     * Checks each column with a select that returns no rows. The SQLiteException it throws when
     * the column is absent is what triggers the ALTER. This makes the step safe to run again:
     * columns that already exist are left alone. Any other failure of the ALTER escapes to
     * onUpgrade, which then recreates the tables.
     */
    private void upgradeDatabaseToVersion2(SQLiteDatabase db) {
        try {
            db.execSQL("select push_data from sms_block_history limit 0;");
        } catch (SQLiteException e) {
            Log.i(TAG,
                    "No push_data column in sms_block_history table : creating it");
            db.execSQL("ALTER TABLE sms_block_history ADD COLUMN push_data BLOB");
        }

        try {
            db.execSQL("select mms_type from sms_block_history limit 0;");
        } catch (SQLiteException e) {
            Log.i(TAG,
                    "No mms_type column in sms_block_history table : creating it");
            // DEFAULT 0 fills in mms_type for rows that existed before the migration, the same as
            // a new table.
            db.execSQL("ALTER TABLE sms_block_history ADD COLUMN mms_type INTEGER DEFAULT 0");
        }
    }
}
