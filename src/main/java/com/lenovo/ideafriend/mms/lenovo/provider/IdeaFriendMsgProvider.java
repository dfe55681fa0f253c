/*
 * Exposes the quicktext table through a content provider with one URI path, quicktext under the
 * ideafriendMsg authority. Query, insert, update and delete each match the URI first, then pass
 * the selection, projection and values straight to SQLite on the shared database helper; any other
 * path is rejected with an exception. Delete and update notify observers of the root content URI
 * when rows change. Query cursors register on that same URI, so open lists requery after edits.
 */
package com.lenovo.ideafriend.mms.lenovo.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

public class IdeaFriendMsgProvider extends ContentProvider {

    private static final boolean DEBUG = true;

    private static final String LOG_TAG = "ideaFriendMsgProvider";

    private static final String AUTHORITY = "ideafriendMsg";

    private static final String TABLE_QUICK_TEXT = "quicktext";

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int URI_QUICK_TEXT = 19;

    private static final String NO_DELETES_INSERTS_OR_UPDATES = "ideaFriendMsgProvider does not support deletes, inserts, or updates for this URI.";

    static {
        // Only the quicktext path under the authority matches. The bare CONTENT_URI matches
        // nothing and serves only as the key for change notifications.
        URI_MATCHER.addURI(AUTHORITY, TABLE_QUICK_TEXT, URI_QUICK_TEXT);
    }

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/");

    private static final String VND_ANDROID_DIR_IDEAFRIEND_MSG = "vnd.android-dir/ideafriendMsg";

    private SQLiteOpenHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        // Every provider instance in the process shares the one helper, and so the same database.
        mOpenHelper = IdeaFriendMsgDatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // The database is opened before the URI is checked, so even a rejected URI opens the file,
        // and creates it on first use.
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor ret = null;
        if (DEBUG) {
            Log.d(LOG_TAG, "query uri = " + uri);
        }
        switch (URI_MATCHER.match(uri)) {
            case URI_QUICK_TEXT: {
                // There is no grouping or having clause. A null projection returns every column,
                // and a null sortOrder leaves row order to SQLite.
                ret = db.query(TABLE_QUICK_TEXT, projection, selection, selectionArgs, null, null,
                        sortOrder);
                if (DEBUG) {
                    Log.d(LOG_TAG, "query end");
                }
                break;
            }
            default:
                throw new IllegalStateException("Unrecognized URI:" + uri);
        }

        if (ret != null) {
            // Registering on the root URI lets the notifyChange calls in delete and update reach
            // this cursor.
            ret.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
        }
        return ret;
    }

    @Override
    public String getType(Uri uri) {
        // Returns the same directory type for every URI, matched or not.
        return VND_ANDROID_DIR_IDEAFRIEND_MSG;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (DEBUG) {
            Log.d(LOG_TAG, "delete uri = " + uri);
        }

        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int affectedRows = 0;
        switch (URI_MATCHER.match(uri)) {
            case URI_QUICK_TEXT:
                affectedRows = db.delete(TABLE_QUICK_TEXT, selection, selectionArgs);
                // Notifies only when rows were actually removed, so a delete that matches nothing
                // does not make observers requery.
                if (affectedRows > 0) {
                    getContext().getContentResolver().notifyChange(CONTENT_URI, null);
                }
                if (DEBUG) {
                    Log.d(LOG_TAG, "delete end");

                }
                break;
            default:
                throw new UnsupportedOperationException(NO_DELETES_INSERTS_OR_UPDATES);
        }

        return affectedRows;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int method = URI_MATCHER.match(uri);

        switch (method) {
            case URI_QUICK_TEXT: {
                // insertOrThrow raises SQLException on failure instead of returning -1. The new
                // row id is discarded, and the URI passed in is what gets returned.
                db.insertOrThrow(TABLE_QUICK_TEXT, null, values);
                break;
            }
            default:
                throw new UnsupportedOperationException(NO_DELETES_INSERTS_OR_UPDATES + uri);
        }
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int affected = 0;
        if (DEBUG) {
            Log.d(LOG_TAG, "update URI is " + uri);
        }
        switch (URI_MATCHER.match(uri)) {
            case URI_QUICK_TEXT:
                // Returns the count SQLite reports as changed; a selection that matches nothing
                // gives 0 and no notification.
                affected = db.update(TABLE_QUICK_TEXT, values, selection, selectionArgs);
                if (affected > 0) {
                    getContext().getContentResolver().notifyChange(CONTENT_URI, null);
                }
                if (DEBUG) {
                    Log.d(LOG_TAG, "update end ");

                }
                break;
            default:
                throw new UnsupportedOperationException(NO_DELETES_INSERTS_OR_UPDATES + uri);

        }
        return affected;
    }

}
