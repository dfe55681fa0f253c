/*
 * Creates and upgrades the SQLite file privatespace.db, at schema version 2, which holds the
 * private_person contacts table and the private_pref key/value table. It also exposes the content
 * URIs the provider serves those tables under. getInstance hands out one shared helper, so callers
 * share one open database. onCreate builds both tables on a fresh install, while onUpgrade steps
 * an existing database one version at a time through upgradeDb.
 */
package com.lenovo.ideafriend.privatecommunication.provider;

import android.content.ContentProvider;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lenovo.ideafriend.contacts.ContactsApplication;

/**
 * Creates and upgrades the private space database.
 */
public class PrivateSpaceDBHelper extends SQLiteOpenHelper {

    private static final String TAG = PrivateSpaceDBHelper.class
            .getSimpleName();

    /**
     * Shared helper handed out by getInstance; it is built with the first caller's context and
     * then reused.
     */
    private static PrivateSpaceDBHelper singleton = null;

    /**
     * Returns the one and only PrivateSpaceDBHelper object.
     *
     * @param context is used to create the helper on first use.
     */
    public synchronized static PrivateSpaceDBHelper getInstance(final Context context) {
        // getInstance is synchronized, so two threads arriving here together cannot each build
        // their own helper.
        if (singleton == null) {
            singleton = new PrivateSpaceDBHelper(context);
        }
        return singleton;
    }

    public PrivateSpaceDBHelper(Context context) {
        // Version 2 is the current schema; a database stored at version 1 lacks private_pref and
        // is brought up to date by onUpgrade.
        this(context, "privatespace.db", null, 2);
    }

    public PrivateSpaceDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                         int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "init PrivateSpace DB in security user!");
        db.execSQL("CREATE TABLE private_person ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "name TEXT,"
                + "number TEXT,"
                + "formalized_number TEXT,"
                + "add_date INTEGER);");
        db.execSQL("CREATE TABLE private_pref ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "pref_key TEXT,"
                + "value INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The app's default preferences show whether the private message notification was turned
        // on before the upgrade, so that setting can be carried into the new private_pref table.
        boolean hasAlreadyOpen = PreferenceManager.getDefaultSharedPreferences(
                ContactsApplication.getInstance().getApplicationContext())
                .getBoolean("pref_private_message_notification",false);
        Log.d(TAG, "onUpgrade in security user, oldVersion: " + oldVersion + " newVersion: " + newVersion + " alreadyOpen: " + hasAlreadyOpen);
        // One step runs per version: from 1 to 2 the loop calls upgradeDb once with oldVersion 1,
        // then stops at 2. If a step throws, the error is logged and the later steps are skipped.
        while (oldVersion < newVersion) {
            try {
                upgradeDb(db, oldVersion, newVersion, hasAlreadyOpen);
                oldVersion++;
            } catch (Exception e) {
                Log.e(TAG, " Exception : " + e);
                break;
            }
        }
    }

    private void upgradeDb(SQLiteDatabase db, int oldVersion, int newVersion, boolean hasAlreadyOpen) {
        switch (oldVersion) {
        // Going from version 1 to 2 adds private_pref, the same table onCreate builds. When the
        // old preference was on, it also seeds a pref_private_message_notification row with value
        // 1.
        case 1:
             db.execSQL("CREATE TABLE private_pref ("
                 + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                 + "pref_key TEXT,"
                 + "value INTEGER);");
            if (hasAlreadyOpen) {
                String sql = "insert into private_pref"
                             + " ("
                             + "pref_key"
                             + ","
                             + "value"
                             + ") values ('"
                             + "pref_private_message_notification" + "', 1);";
                db.execSQL(sql);
            }
             break;
        default:
             break;
        }
    }

    /**
     * Holds the content URIs of the private space tables.
     */
    public final static class PrivateSpaceDatabase {

        /**
         * Contains exposed columns for private contact entries.
         */
        public interface TablePrivateNumber {
            /**
             * Both URIs are bound to user 0, whose provider holds the private list for every
             * user.
             */
            static final Uri TABLE_URI = ContentProvider.maybeAddUserId(Uri.withAppendedPath(
                    PrivateSpaceProvider.AUTHORITY_URI, "private_person"), 0);

            /**
             * Contains type columns for private contact entries.
             */
            interface TABLE_COLUMNS {
            }
        }

        /**
         * Contains exposed columns for private set.
         */
        public interface TablePrivatePref {

            /**
             * Like the private_person URI, this one is bound to user 0.
             */
            static final Uri TABLE_URI = ContentProvider.maybeAddUserId(
                    Uri.withAppendedPath(PrivateSpaceProvider.AUTHORITY_URI, "private_pref"), 0);

            /**
             * Contains type columns for private set entries.
             */
            interface TABLE_COLUMNS {
            }
        }
    }

}
