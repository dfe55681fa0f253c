/*
 * Publishes the spam-blocker tables through content URIs under a single authority. A UriMatcher
 * maps each path to a table, and query, insert, update and delete pass the caller's selection and
 * values straight to SQLiteDatabase, then notify observers on the request URI. One more path,
 * "call_number/<number>", reads no table: it runs the spam check on that number, may start the
 * blocking service, and returns a one-cell 0/1 result. applyBatch wraps the default per-operation
 * dispatch in a single transaction on the shared helper's database. Every method depends on the
 * helper that onCreate sets.
 */
package com.lenovo.ideafriend.spamblocker.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.ideafriend.adapter.IdeafriendAdapterManager;
import com.lenovo.ideafriend.spamblocker.SpamBlockerSuperHelper;
import com.lenovo.ideafriend.spamblocker.service.BlockerWorkingService;

import java.util.ArrayList;

public class SpamBlockerProvider extends ContentProvider {
    /**
     * Used both to build AUTHORITY_URI and to register the matcher paths, so changing it moves
     * both together.
     */
    private static final String BLOCKER_DB_AUTHORITY = "com.lenovo.ideafriend.spamblocker.provider";

    public static final Uri AUTHORITY_URI = Uri.parse("content://"+
        BLOCKER_DB_AUTHORITY);

    /**
     * The single column of the cursor returned for "call_number" queries. It holds 1 when the
     * number is blocked and 0 otherwise.
     */
    private static final String[] QUERY_COLUMNS = {"result"};

    // URI match codes
    private static final int TABLE_BLACKLIST = 1000;
    private static final int TABLE_WHITELIST = 1100;
    private static final int TABLE_CALL_LOG = 1200;
    private static final int TABLE_SMS_LOG = 1300;
    /**
     * Matches no table. query answers it through handleIncomingCallNotify, and insert, delete and
     * update throw for it.
     */
    private static final int TABLE_CALL_NUMBER = 2000;

    /**
     * Set in onCreate to the process-wide helper. The CRUD methods use it without a null check, so
     * it must exist before any request arrives.
     */
    private SpamBlockerDBHelper mSpamBlockerDBHelper;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI(BLOCKER_DB_AUTHORITY, "blacklist",
                TABLE_BLACKLIST);
        URI_MATCHER.addURI(BLOCKER_DB_AUTHORITY, "whitelist",
                TABLE_WHITELIST);
        URI_MATCHER.addURI(BLOCKER_DB_AUTHORITY,
                "call_block_history", TABLE_CALL_LOG);
        URI_MATCHER.addURI(BLOCKER_DB_AUTHORITY,
                "sms_block_history", TABLE_SMS_LOG);
        URI_MATCHER.addURI(BLOCKER_DB_AUTHORITY,
                "call_number"+"/*", TABLE_CALL_NUMBER);
    }

    @Override
    public boolean onCreate() {
        if (mSpamBlockerDBHelper == null) {
            // Only obtains the helper here. The database file is opened, and created or upgraded,
            // on the first getReadableDatabase or getWritableDatabase call.
            mSpamBlockerDBHelper = SpamBlockerDBHelper.getInstance(getContext());
        }
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        int match = URI_MATCHER.match(uri);
        Cursor c = null;
        // Opening the database here can run the helper's onCreate or onUpgrade. It is done even
        // for call_number requests, which then ignore the database.
        SQLiteDatabase db = mSpamBlockerDBHelper.getReadableDatabase();
        if (db != null) {
            switch (match) {
                case TABLE_BLACKLIST:
                    c = db.query("blacklist", projection, selection,
                        selectionArgs, null, null, sortOrder);
                    break;
                case TABLE_WHITELIST:
                    c = db.query("whitelist", projection, selection,
                        selectionArgs, null, null, sortOrder);
                    break;
                case TABLE_CALL_LOG:
                    c = db.query("call_block_history", projection, selection,
                        selectionArgs, null, null, sortOrder);
                    break;
                case TABLE_SMS_LOG:
                    c = db.query("sms_block_history", projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                case TABLE_CALL_NUMBER:
                    String number = null;
                    Log.i("SpamBlockerProvider", "uri.getPathSegments().size() is "+uri.getPathSegments().size());
                    // A URI matched by the call_number pattern always has two segments, so number
                    // is the last one (e.g. "12345"). Otherwise number stays null, and
                    // handleIncomingCallNotify returns a null cursor for it.
                    if (uri.getPathSegments().size() > 1) {
                        number = uri.getLastPathSegment();
                    }
                    c = handleIncomingCallNotify(number);

                    break;

                default:
                    // An unknown URI throws instead of returning null, so callers must use one of
                    // the registered paths.
                    throw new UnsupportedOperationException("not support uri=" + uri);
            }
            return c;
        }
        return null;
    }

    /**
     * An empty or null number gives a null cursor. Otherwise the cursor has one row: 1 when the
     * feature is supported, the spam service is enabled and checkSpamCallAndSms reports a hit; 0
     * in every other case. On a hit the query also starts BlockerWorkingService with
     * "action_call_block" and the number as the "phone_number" extra, so this read has a side
     * effect.
     */
    private Cursor handleIncomingCallNotify(String callingNumber) {
        Log.i("SpamBlockerProvider", "callingNumber is "+callingNumber);
        MatrixCursor c = null;
        if (TextUtils.isEmpty(callingNumber)) {
            c = null;
        } else {
            c = new MatrixCursor(QUERY_COLUMNS);
            // The && short-circuits, so the service-enabled check runs only when the feature
            // adapter reports support.
            if (IdeafriendAdapterManager.getFeatureAdapter().isSpamBlockerSupported(getContext())
                    && SpamBlockerSuperHelper.isSpamServiceEnabled(getContext())) {
                if (SpamBlockerSuperHelper.checkSpamCallAndSms(getContext(), callingNumber, 1)) {
                    Intent intent = new Intent(getContext(), BlockerWorkingService.class);
                    intent.setAction("action_call_block");
                    intent.putExtra("phone_number", callingNumber);
                    getContext().startService(intent);

                    c.addRow(new Object[] {
                        1,
                    });
                } else {
                    c.addRow(new Object[] {
                        0,
                    });
                }
            } else {
                c.addRow(new Object[] {
                    0,
                });
            }
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports no MIME type.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = URI_MATCHER.match(uri);
        Uri retUri = null;
        // SQLiteDatabase.insert returns -1 on failure, so the checks below skip the notification
        // and leave retUri null. Example: a new blacklist row with id 7 returns the request URI
        // with "/7" appended.
        long rowId = 0;
        SQLiteDatabase db = mSpamBlockerDBHelper.getWritableDatabase();
        if (db != null) {
            // This only logs the database mode. The insert is attempted either way.
            if (db.isReadOnly()) {
                Log.v("SpamBlockerProvider", "[SpamBlockerProvider] db is read only");
            } else {
                Log.v("SpamBlockerProvider","[SpamBlockerProvider] db is writable");
            }
            switch (match) {
                case TABLE_BLACKLIST:
                    rowId = db.insert("blacklist", null, values);
                    if (rowId > 0) {
                        getContext().getContentResolver().notifyChange(uri, null);
                        retUri = Uri.withAppendedPath(uri, String.valueOf(rowId));
                    }
                    break;
                case TABLE_WHITELIST:
                    rowId = db.insert("whitelist", null, values);
                    if (rowId > 0) {
                        getContext().getContentResolver().notifyChange(uri, null);
                        retUri = Uri.withAppendedPath(uri, String.valueOf(rowId));
                    }
                    break;
                case TABLE_CALL_LOG:
                    rowId = db.insert("call_block_history", null, values);
                    if (rowId > 0) {
                        getContext().getContentResolver().notifyChange(uri, null);
                        retUri = Uri.withAppendedPath(uri, String.valueOf(rowId));
                    }
                    break;
                case TABLE_SMS_LOG:
                    rowId = db.insert("sms_block_history", null, values);
                    if (rowId > 0) {
                        getContext().getContentResolver().notifyChange(uri, null);
                        retUri = Uri.withAppendedPath(uri, String.valueOf(rowId));
                    }
                    break;
                default:
                    // The table-less call_number path also ends up here, so inserts go only to the
                    // four table URIs.
                    throw new UnsupportedOperationException("not support uri=" + uri);
            }
            return retUri;
        }

        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns 0 without touching anything when no writable database is available. A null
        // selection deletes every row in the table. Observers are notified even when no rows
        // matched.
        int match = URI_MATCHER.match(uri);
        int delMatch = 0;
        SQLiteDatabase db = mSpamBlockerDBHelper.getWritableDatabase();
        if (db == null) {
            return delMatch;
        }
        switch (match) {
            case TABLE_BLACKLIST:
                delMatch = db
                        .delete("blacklist", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case TABLE_WHITELIST:
                delMatch = db
                        .delete("whitelist", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case TABLE_CALL_LOG:
                delMatch = db.delete("call_block_history", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case TABLE_SMS_LOG:
                delMatch = db.delete("sms_block_history", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            default:
                throw new UnsupportedOperationException("not support uri=" + uri);
        }
        return delMatch;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
        // Returns 0 when no writable database is available. A null where clause updates every row
        // in the table. As with delete, observers are notified whatever the count.
        int match = URI_MATCHER.match(uri);
        int updateMatch = 0;
        SQLiteDatabase db = mSpamBlockerDBHelper.getWritableDatabase();
        if (db == null) {
            return updateMatch;
        }
        switch (match) {
            case TABLE_BLACKLIST:
                updateMatch = db.update("blacklist", values, where,
                        selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case TABLE_WHITELIST:
                updateMatch = db.update("whitelist", values, where,
                        selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case TABLE_CALL_LOG:
                updateMatch = db.update("call_block_history", values, where, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case TABLE_SMS_LOG:
                updateMatch = db.update("sms_block_history", values, where, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            default:
                throw new UnsupportedOperationException("not support uri=" + uri);
        }
        return updateMatch;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // super.applyBatch sends each operation back through this provider's insert, update or
        // delete, which take the same helper's database on this thread and so join this
        // transaction. If any operation throws, setTransactionSuccessful is skipped and
        // endTransaction rolls back the whole batch. Each operation's notifyChange still goes out
        // as it runs, before the commit.
        SQLiteDatabase db = mSpamBlockerDBHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }
}
