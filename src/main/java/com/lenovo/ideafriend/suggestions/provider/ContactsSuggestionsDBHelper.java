/*
 * Opens the suggestions SQLite database through one shared helper and defines its only table, a
 * scoreboard where each row records one scoring rule applied to one call. The nested Suggestions
 * class holds the content URI, table name and column names that the provider and rule classes
 * share. The table is created the first time the database is opened. onUpgrade is empty, so at
 * version 1 no migration runs.
 */
package com.lenovo.ideafriend.suggestions.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

public class ContactsSuggestionsDBHelper extends SQLiteOpenHelper {
    private static final String TAG = ContactsSuggestionsDBHelper.class.getSimpleName();

    public static final class Suggestions {
        /**
         * Built on the provider's AUTHORITY_URI, so rule operations aimed here are routed to
         * ContactsSuggestionsProvider and match its "contacts_scoreboard" path.
         */
        public static final Uri CONTENT_CONTACTS_SCOREBOARD_URI = Uri.withAppendedPath(ContactsSuggestionsProvider.AUTHORITY_URI, "contacts_scoreboard");

        public interface Tables {
            public static final String CALL_SCOREBOARD = "contacts_scoreboard";
        }

        public interface ContactsScoreboardColumns {
            public static final String CALL_NUMBER = "call_number";
            public static final String CONTACT_ID = "contact_id";
            public static final String CALL_ID = "call_id";
            public static final String RULE_TYPE = "rule_type";
            public static final String SCORE = "score";
        }
    }

    // DB info
    private static final String DATABASE_NAME = "suggestions.db";
    private static final int DATABASE_VERSION = 1;
    private static ContactsSuggestionsDBHelper singleton = null;

    /**
     * Synchronized so that two threads calling at once still get a single helper; once it exists,
     * the context passed on later calls is ignored.
     */
    public static synchronized ContactsSuggestionsDBHelper getInstance( Context context) {
        if (null == singleton) {
            singleton = new ContactsSuggestionsDBHelper(context);
        }
        return singleton;
    }
   
    public ContactsSuggestionsDBHelper(Context context) {
        this(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    public ContactsSuggestionsDBHelper(Context context, String name,  SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "init suggestion DB!");
        // No primary key is declared, so insert returns SQLite's implicit rowid. Repeated rows for
        // the same call and rule are allowed, since each rule hit is stored as its own row.
        db.execSQL(
                "CREATE TABLE " + Suggestions.Tables.CALL_SCOREBOARD + " ("
                + Suggestions.ContactsScoreboardColumns.CALL_NUMBER + " TEXT,"
                + Suggestions.ContactsScoreboardColumns.CONTACT_ID + " INTEGER,"
                + Suggestions.ContactsScoreboardColumns.CALL_ID + " INTEGER,"
                + Suggestions.ContactsScoreboardColumns.RULE_TYPE + " TEXT,"
                + Suggestions.ContactsScoreboardColumns.SCORE + " INTEGER"
                + ");");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
