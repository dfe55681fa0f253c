/*
 * Serves the private_person and private_pref tables of the database built by PrivateSpaceDBHelper.
 * The UriMatcher maps each table path to a code, and query, insert, update and delete switch on
 * that code to pick the table, throwing UnsupportedOperationException for any other URI. Changes
 * to private_person notify observers of the given URI, while private_pref changes do not.
 * applyBatch runs a whole batch inside one database transaction.
 */
package com.lenovo.ideafriend.privatecommunication.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.UserHandle;
import android.util.Log;

import java.util.ArrayList;

/**
 * Content provider for the private contacts and private preferences tables.
 */
public class PrivateSpaceProvider extends ContentProvider {

    public static final Uri AUTHORITY_URI = Uri.parse("content://com.lenovo.ideafriend.privatecommunication.provider");
    private PrivateSpaceDBHelper mPrivateSpaceDBHelper;
    private final static String[] QUERY_COLUMNS = { "result" };

    /**
     * Under the provider authority, private_person matches to 1000 and private_pref to 1001;
     * anything else gives NO_MATCH (-1) and reaches the default branches.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI("com.lenovo.ideafriend.privatecommunication.provider",
                "private_person", 1000);
        URI_MATCHER.addURI("com.lenovo.ideafriend.privatecommunication.provider",
                "private_pref", 1001);
    }

    @Override
    public boolean onCreate() {
        // The helper is created once, for whichever user the provider runs under.
        if (mPrivateSpaceDBHelper == null) {
            // getInstance returns the process-wide helper, so this provider and any other caller
            // of getInstance share one database.
            mPrivateSpaceDBHelper = PrivateSpaceDBHelper.getInstance(getContext());
        }
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        int code = URI_MATCHER.match(uri);
        // When the database is null the switch is skipped, so the method returns null without
        // checking the URI at all.
        SQLiteDatabase database = mPrivateSpaceDBHelper.getWritableDatabase();
        if (database != null) {
            switch (code) {
            case 1000:
                cursor = database.query("private_person", projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            case 1001:
                cursor = database.query("private_pref", projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            default:
                throw new UnsupportedOperationException("not support uri=" + uri);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for either table.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri resultUri = null;
        int code = URI_MATCHER.match(uri);
        SQLiteDatabase database = mPrivateSpaceDBHelper.getWritableDatabase();
        if (database != null) {
            // The read-only state is only logged; the insert is attempted either way.
            if (database.isReadOnly()) {
                Log.v("PrivateSpaceProvider","[PrivateSpaceProvider] db is read only");
            } else {
                Log.v("PrivateSpaceProvider","[PrivateSpaceProvider] db is writable");
            }
            long rowId = 0;
            switch (code) {
            case 1000:
                // SQLiteDatabase.insert returns -1 on failure, so only a real row id yields a
                // result URI, such as .../private_person/5 for row 5; otherwise null is returned.
                rowId = database.insert("private_person", null, values);
                if (rowId > 0) {
                    // Only private_person changes notify observers (of this user: notifying all
                    // users takes a platform-signed app). private_pref changes are silent.
                    getContext().getContentResolver().notifyChange(uri, null, false);
                    resultUri = Uri.withAppendedPath(uri, String.valueOf(rowId));
                }
                break;
            case 1001:
                rowId = database.insert("private_pref", null, values);
                if (rowId > 0) {
                   resultUri = Uri.withAppendedPath(uri, String.valueOf(rowId));
                }
                break;
            default:
                throw new UnsupportedOperationException("not support uri=" + uri);
            }
        }
        return resultUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = URI_MATCHER.match(uri);
        int count = 0;
        SQLiteDatabase database = mPrivateSpaceDBHelper.getWritableDatabase();
        if (database != null) {
            switch (code) {
            case 1000:
                count = database.delete("private_person", selection,
                        selectionArgs);
                // Observers are notified even when no row matched and count is 0.
                getContext().getContentResolver().notifyChange(uri, null, false);
                break;
            case 1001:
                count = database.delete("private_pref", selection,
                        selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("not support uri=" + uri);
            }
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = URI_MATCHER.match(uri);
        int count = 0;
        SQLiteDatabase database = mPrivateSpaceDBHelper.getWritableDatabase();
        if (database != null) {
            switch (code) {
            case 1000:
                count = database.update("private_person", values,
                        selection, selectionArgs);
                // As with delete, the notification goes out whatever the count.
                getContext().getContentResolver().notifyChange(uri, null, false);
                break;
            case 1001:
                count = database.update("private_pref", values,
                        selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("not support uri=" + uri);
            }
        }
        return count;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase database = mPrivateSpaceDBHelper.getWritableDatabase();
        // super.applyBatch applies each operation through this provider's insert, update and
        // delete, which all use this same helper's database, so they share this transaction.
        // setTransactionSuccessful is reached only if no operation throws; otherwise
        // endTransaction rolls every change back.
        database.beginTransaction();
        ContentProviderResult[] results = null;
        try {
            results = super.applyBatch(operations);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return results;
    }

}
