/*
 * Content provider over a SQLite file holding three tables, city, country and other, each with
 * _id, CODE, CN_NAME and EN_NAME columns. A static UriMatcher maps each table path and its "/#"
 * row path to an int code, and query, getType, insert, delete and update switch on that code to
 * pick the table and, for row paths, add an _id condition. The helper creates the schema on first
 * open, and every change calls notifyChange so cursors registered by query can refresh.
 */
package com.lenovo.ideafriend.utils.phonecity;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class DatabaseProvider extends ContentProvider {

    /**
     * Created in onCreate; each call asks it for a readable or writable database, which it opens
     * lazily on first use.
     */
    private DatabaseHelper mOpenHelper;

    private static final String AUTHORITY = "com.lenovo.phonecity.dbprovider";
    private static final String DATABASE_NAME = "phonecity.db";
    /**
     * Raising this makes onUpgrade drop and recreate all three tables, discarding their rows.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Opens phonecity.db and builds its schema from the outer table-name constants, so those names
     * and the created tables must stay in step.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // City and country store CODE as INTEGER while the other table stores it as TEXT.
            String CREATE_CITY_TABLE = "CREATE TABLE " + CITY_TABLE_NAME + " (" + CityColumns._ID
                    + " INTEGER PRIMARY KEY," + CityColumns.CODE + " INTEGER," + CityColumns.CN_NAME
                    + " TEXT," + CityColumns.EN_NAME + " TEXT);";

            String CREATE_COUNTRY_TABLE = "CREATE TABLE " + COUNTRY_TABLE_NAME + " ("
                    + CountryColumns._ID + " INTEGER PRIMARY KEY,"
                    + CountryColumns.CODE + " INTEGER," + CountryColumns.CN_NAME + " TEXT,"
                    + CountryColumns.EN_NAME + " TEXT);";

            String CREATE_OTHER_TABLE = "CREATE TABLE " + OTHER_TABLE_NAME + " (" + OtherColumns._ID
                    + " INTEGER PRIMARY KEY," + OtherColumns.CODE + " TEXT," + OtherColumns.CN_NAME
                    + " TEXT," + OtherColumns.EN_NAME + " TEXT);";
	    
            db.execSQL(CREATE_CITY_TABLE);
            db.execSQL(CREATE_COUNTRY_TABLE);
            db.execSQL(CREATE_OTHER_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + CITY_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + COUNTRY_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + OTHER_TABLE_NAME);
            // No data migration: upgrade is a full drop followed by the same creation path used
            // for a new database.
            onCreate(db);
        }
    }

    private static final String CITY_TABLE_NAME = "city";
    private static final String COUNTRY_TABLE_NAME = "country";
    private static final String OTHER_TABLE_NAME = "other";

    /**
     * Used by query whenever the caller passes a null or empty sortOrder.
     */
    public static final String DEFAULT_SORT_ORDER = "_id ASC";

    /**
     * Base URIs for the three tables; insert appends the new row id to these, so row 7 in city
     * gives the city URI with /7 appended.
     */
    public static final Uri CITY_URI = Uri.parse("content://" + AUTHORITY + "/city");
    public static final Uri COUNTRY_URI = Uri.parse("content://" + AUTHORITY + "/country");
    public static final Uri OTHER_URI = Uri.parse("content://" + AUTHORITY + "/other");

    /**
     * MIME types returned by getType for whole-table URIs; the item types below are for single-row
     * URIs.
     */
    private static final String CITY_TYPE = "vnd.android.cursor.dir/phonecity-city";
    private static final String COUNTRY_TYPE = "vnd.android.cursor.dir/phonecity-country";
    private static final String OTHER_TYPE = "vnd.android.cursor.dir/phonecity-other";

    private static final String CITY_ITEM_TYPE = "vnd.android.cursor.item/phonecity-city";
    private static final String COUNTRY_ITEM_TYPE = "vnd.android.cursor.item/phonecity-country";
    private static final String OTHER_ITEM_TYPE = "vnd.android.cursor.item/phonecity-other";

    /**
     * Match codes are grouped by table: each base is spaced 0x1000 apart, with +0 for the table
     * and +1 for one row, so city is 0/1, country 4096/4097 and other 8192/8193.
     */
    private static final int CITY_BASE = 0;
    private static final int CITY = CITY_BASE + 0;
    private static final int CITY_ID = CITY_BASE + 1;

    private static final int COUNTRY_BASE = 0x1000;
    private static final int COUNTRY = COUNTRY_BASE + 0;
    private static final int COUNTRY_ID = COUNTRY_BASE + 1;

    private static final int OTHER_BASE = 0x2000;
    private static final int OTHER = OTHER_BASE + 0;
    private static final int OTHER_ID = OTHER_BASE + 1;

    /**
     * NO_MATCH (-1) is returned for any URI not registered below, which every switch sends to its
     * default branch.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sUriMatcher.addURI(AUTHORITY, "city", CITY);
        // The # wildcard only matches a run of digits, so row codes always carry a numeric id in
        // path segment 1.
        sUriMatcher.addURI(AUTHORITY, "city/#", CITY_ID);
        sUriMatcher.addURI(AUTHORITY, "country", COUNTRY);
        sUriMatcher.addURI(AUTHORITY, "country/#", COUNTRY_ID);
        sUriMatcher.addURI(AUTHORITY, "other", OTHER);
        sUriMatcher.addURI(AUTHORITY, "other/#", OTHER_ID);
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database file is not opened until the first query or write.
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Chooses the table from the match code; for a row URI such as city/5 it adds the fixed
        // condition _id=5, which SQLiteQueryBuilder ANDs with any caller selection.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (sUriMatcher.match(uri)) {
        case CITY:
            qb.setTables(CITY_TABLE_NAME);
            break;
        case CITY_ID:
            qb.setTables(CITY_TABLE_NAME);
            qb.appendWhere("_id=" + uri.getPathSegments().get(1));
            break;
        case COUNTRY:
            qb.setTables(COUNTRY_TABLE_NAME);
            break;
        case COUNTRY_ID:
            qb.setTables(COUNTRY_TABLE_NAME);
            qb.appendWhere("_id=" + uri.getPathSegments().get(1));
            break;
        case OTHER:
            qb.setTables(OTHER_TABLE_NAME);
	    break;
        case OTHER_ID:
            qb.setTables(OTHER_TABLE_NAME);
            qb.appendWhere("_id=" + uri.getPathSegments().get(1));
            break;
        default:
            // Unregistered URIs are rejected before any database is opened.
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        String orderBy;
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

        // Registers the cursor on the request URI, including descendants, so the notifyChange
        // calls in insert, delete and update reach a cursor opened on the same table path.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // Table URIs map to the dir types and row URIs to the item types.
        switch (sUriMatcher.match(uri)) {
        case CITY:
            return CITY_TYPE;
        case CITY_ID:
            return CITY_ITEM_TYPE;
        case COUNTRY:
            return COUNTRY_TYPE;
        case COUNTRY_ID:
            return COUNTRY_ITEM_TYPE;
        case OTHER_ID:
            return OTHER_ITEM_TYPE;
        case OTHER:
	    return OTHER_TYPE;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        ContentValues values;
        if (initialValues != null) {
            // Copies the caller's values, or starts empty when none are given, before handing them
            // to SQLite.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        long rowId = 0;

        // Only table URIs are accepted; a row URI such as city/5 hits the default branch and
        // throws IllegalArgumentException.
        switch (sUriMatcher.match(uri)) {
        case CITY:
            rowId = db.insert(CITY_TABLE_NAME, null, values);
            // SQLiteDatabase.insert returns -1 on failure, so any non-positive id breaks out of
            // the switch to the SQLException below.
            if (rowId > 0) {
                Uri accountUri = ContentUris.withAppendedId(CITY_URI, rowId);
                // Observers are told about the new row URI, not the table URI.
                getContext().getContentResolver().notifyChange(accountUri, null);
                return accountUri;
            }
            break;
        case COUNTRY:
            rowId = db.insert(COUNTRY_TABLE_NAME, null, values);
            if (rowId > 0) {
                Uri accountUri = ContentUris.withAppendedId(COUNTRY_URI, rowId);
                getContext().getContentResolver().notifyChange(accountUri, null);
                return accountUri;
            }
            break;
        case OTHER:
            rowId = db.insert(OTHER_TABLE_NAME, null, values);
            if (rowId > 0) {
                Uri accountUri = ContentUris.withAppendedId(OTHER_URI, rowId);
                getContext().getContentResolver().notifyChange(accountUri, null);
                return accountUri;
            }
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Reached only when a matched insert did not yield a positive row id.
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
        case CITY:
            // A null selection deletes every row of the table.
            count = db.delete(CITY_TABLE_NAME, selection, selectionArgs);
            break;
        case CITY_ID:
            String cityId = uri.getPathSegments().get(1);
            // The id condition is prefixed to the caller's selection: deleting city/5 with
            // selection "CODE=?" runs "_id=5 AND (CODE=?)", keeping selectionArgs aligned with the
            // placeholders in that selection; an empty selection leaves just "_id=5".
            count = db.delete(CITY_TABLE_NAME, CityColumns._ID
                    + "="
                    + cityId
                    + (!TextUtils.isEmpty(selection) ? " AND ("
                            + selection + ')' : ""), selectionArgs);
            break;
        case COUNTRY:
            count = db.delete(COUNTRY_TABLE_NAME, selection, selectionArgs);
            break;
        case COUNTRY_ID:
            String countryId = uri.getPathSegments().get(1);
            count = db.delete(COUNTRY_TABLE_NAME, CountryColumns._ID
                    + "="
                    + countryId
                    + (!TextUtils.isEmpty(selection) ? " AND ("
                            + selection + ')' : ""), selectionArgs);
            break;
        case OTHER:
            count = db.delete(OTHER_TABLE_NAME, selection, selectionArgs);
            break;
        case OTHER_ID:
            String otherId = uri.getPathSegments().get(1);
            count = db.delete(OTHER_TABLE_NAME, OtherColumns._ID
                    + "="
                    + otherId
                    + (!TextUtils.isEmpty(selection) ? " AND ("
                            + selection + ')' : ""), selectionArgs);
            break;
            default:
        	throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Notification is sent for the request URI even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Same table and id handling as delete, applied to the given values; the returned count is
        // the number of rows SQLite updated.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
        case CITY:
            // A null selection updates every row in the table.
            count = db.update(CITY_TABLE_NAME, values, selection, selectionArgs);
            break;
        case CITY_ID:
            String cityId = uri.getPathSegments().get(1);
            // As in delete, a row URI such as city/3 narrows the update with _id=3 before any
            // caller selection is ANDed on.
            count = db.update(CITY_TABLE_NAME, values, CityColumns._ID
                    + "="
                    + cityId
                    + (!TextUtils.isEmpty(selection) ? " AND ("
                            + selection + ')' : ""), selectionArgs);
            break;
        case COUNTRY:
            count = db.update(COUNTRY_TABLE_NAME, values, selection, selectionArgs);
            break;
        case COUNTRY_ID:
            String countryId = uri.getPathSegments().get(1);
            count = db.update(COUNTRY_TABLE_NAME, values, CountryColumns._ID
                    + "="
                    + countryId
                    + (!TextUtils.isEmpty(selection) ? " AND ("
                            + selection + ')' : ""), selectionArgs);
            break;
        case OTHER:
            count = db.update(OTHER_TABLE_NAME, values, selection, selectionArgs);
            break;
        case OTHER_ID:
            String otherId = uri.getPathSegments().get(1);
            count = db.update(OTHER_TABLE_NAME, values, OtherColumns._ID
                    + "="
                    + otherId
                    + (!TextUtils.isEmpty(selection) ? " AND ("
                            + selection + ')' : ""), selectionArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

}
