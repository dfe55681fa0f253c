/*
 * Singleton SQLiteOpenHelper for the phone city database, used to detect when the location data
 * must be rebuilt. checkDatabaseUpdate opens the writable database, which runs onCreate on first
 * use or onUpgrade when DATABASE_VERSION is higher than the stored version. Both paths delete the
 * two phone_city bin files in the app files directory and ask NumLocationManager to reinitialize.
 */
package com.lenovo.ideafriend.utils.phonecity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;

public class PhoneCityDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "phoneCityProvider.db";
    private static final String CITY_TABLE_NAME = "city";
    /**
     * Raising this number makes the next checkDatabaseUpdate call run onUpgrade and rebuild the
     * data.
     */
    private static final int DATABASE_VERSION = 2;
    private static PhoneCityDatabaseHelper _instance = null;
    private Context mContext;

    private static PhoneCityDatabaseHelper getInstance(Context context) {
        if (_instance == null) {
            // Holds the application context so the singleton does not keep an activity alive.
            _instance = new PhoneCityDatabaseHelper(context.getApplicationContext());
        }
        return _instance;
    }

    public static void checkDatabaseUpdate(Context context) {
        PhoneCityDatabaseHelper helper = PhoneCityDatabaseHelper.getInstance(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // The returned version is unused; opening the database is what triggers onCreate or
        // onUpgrade.
        db.getVersion();
    }

    PhoneCityDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_CITY_TABLE = "CREATE TABLE " + CITY_TABLE_NAME
                + " (_id INTEGER PRIMARY KEY,CODE INTEGER);";
        db.execSQL(CREATE_CITY_TABLE);
        reInitDataBase();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        reInitDataBase();
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Overriding this keeps SQLiteOpenHelper's default downgrade exception from being thrown;
        // a downgrade only logs.
        Log.d("PhoneCityDb", "onDowngrade the newVersion is " + newVersion + ", the oldVersion is " + oldVersion);
    }

    private void reInitDataBase() {
        String oldName = mContext.getFilesDir() + "/phone_city.bin";
        String renameName = mContext.getFilesDir() + "/phone_city_new.bin";
        File newfile = new File(oldName);
        // Both data files are removed first so that reInitDataBase in NumLocationManager starts
        // from no existing file.
        if (newfile.exists()) {
            newfile.delete();
        }
        newfile = new File(renameName);
        if (newfile.exists()) {
            newfile.delete();
        }
        NumLocationManager.getInstance().reInitDataBase(mContext);
    }
}
