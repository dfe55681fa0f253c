/*
 * Content provider that exposes the auto-record table and a record-this-call query. The table URI
 * supports query, insert, update and delete on autorecord_person. Update and delete always notify
 * observers of that URI, and insert notifies only when a row was added. The call_number URI with a
 * trailing number answers with a one-column cursor named result, holding 1 or 0 as computed by
 * AutoRecordSuperHelper. Batches arrive through applyBatch, which wraps all their operations in
 * one SQLite transaction, and with the database available, any other URI raises
 * UnsupportedOperationException.
 */
package com.lenovo.ideafriend.autorecord.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.ideafriend.adapter.IdeafriendAdapterManager;
import com.lenovo.ideafriend.autorecord.AutoRecordSuperHelper;
import com.lenovo.ideafriend.autorecord.provider.AutoRecordDBHelper.AutoRecordDatabase;
import com.lenovo.ideafriend.contacts.util.PhoneCapabilityTester;

import java.util.ArrayList;

public class AutoRecordProvider extends ContentProvider {

	/**
	 * Captured in onCreate, and used for the feature and preference checks in
	 * handleIncomingCallNotify.
	 */
	private Context mContext;

	private final static String TAG = "AutoRecordProvider";
	/**
	 * The authority string of the auto record provider
	 */
	public final static String AUTHORITY = "com.lenovo.ideafriend.autorecord.provider";

	public final static Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
	private AutoRecordDBHelper mAutoRecordDBHelper;
	/**
	 * Maps the table path to AUTORECORD_FAMILY and call_number plus one segment to
	 * QUERY_AUTORECORD_NUMBER; anything else is NO_MATCH and falls to the default branches.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);
	/**
	 * The only column of the cursor returned for call_number queries.
	 */
	private static final String[] QUERY_COLUMNS = { "result" };
	private static final int AUTORECORD_FAMILY = 1000;
	/*
	 * query whether a calling number is recorded automatically
	 */
	public static final int QUERY_AUTORECORD_NUMBER = 1100;

	static {
		URI_MATCHER.addURI(AUTHORITY,
				AutoRecordDatabase.TableAutoRecordNumber.TABLE_NAME,
				AUTORECORD_FAMILY);
		URI_MATCHER.addURI(AUTHORITY,
				"call_number" + "/*", QUERY_AUTORECORD_NUMBER);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int result = 0;
		int baseCode = URI_MATCHER.match(uri);
		// mAutoRecordDBHelper is set only in onCreate when the feature is supported and the device
		// is a phone; otherwise db stays null and every entry point here returns an empty result.
		SQLiteDatabase db = mAutoRecordDBHelper == null ? null : mAutoRecordDBHelper.getWritableDatabase();
		if (db == null) {
			return result;
		}
		switch (baseCode) {
		case AUTORECORD_FAMILY:
			// selection and selectionArgs go straight to SQLite, where a null selection deletes
			// every row.
			result = db.delete(
					AutoRecordDatabase.TableAutoRecordNumber.TABLE_NAME,
					selection, selectionArgs);
			// Observers are notified even when zero rows were deleted.
			getContext().getContentResolver().notifyChange(uri, null);
			break;
		default:
			throw new UnsupportedOperationException("not support uri=" + uri);
		}
		return result;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri result = null;
		int baseCode = URI_MATCHER.match(uri);
		SQLiteDatabase db = mAutoRecordDBHelper == null ? null : mAutoRecordDBHelper.getWritableDatabase();
		if (db == null) {
			return result;
		}
		// Test if the db is read-only
		if (db.isReadOnly()) {
			Log.v(TAG, "[" + TAG + "] db is read only");
		} else {
			Log.v(TAG, "[" + TAG + "] db is writable");
		}
		switch (baseCode) {
		case AUTORECORD_FAMILY:
			// SQLiteDatabase.insert returns -1 on failure, so a failed insert gives a null Uri and
			// no notification.
			long id = db.insert(
					AutoRecordDatabase.TableAutoRecordNumber.TABLE_NAME, null,
					values);
			if (id > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
				// Example: row id 7 gives the table URI with a trailing segment 7.
				result = Uri.withAppendedPath(uri, String.valueOf(id));
			}
			break;
		default:
			throw new UnsupportedOperationException("not support uri=" + uri);
		}
		return result;
	}

	@Override
	public boolean onCreate() {
		mContext = getContext();
    	if(IdeafriendAdapterManager.getFeatureAdapter().isAutoRecordingInCallSupported(mContext)&&PhoneCapabilityTester.isPhone(getContext())){
			if (mAutoRecordDBHelper == null) {
				mAutoRecordDBHelper = AutoRecordDBHelper.getInstance(getContext());
			}
		}
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor result = null;
		int baseCode = URI_MATCHER.match(uri);
		SQLiteDatabase db = mAutoRecordDBHelper == null ? null : mAutoRecordDBHelper.getWritableDatabase();
		if (db == null) {
			return result;
		}
		switch (baseCode) {
		case AUTORECORD_FAMILY:
			// Projection, selection and sort order pass straight to SQLite, with no grouping.
			result = db.query(
					AutoRecordDatabase.TableAutoRecordNumber.TABLE_NAME,
					projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case QUERY_AUTORECORD_NUMBER:
			String call_number = null;
			Log.i(TAG, "uri.getPathSegments().size() is "
					+ uri.getPathSegments().size());
			// Example: the path call_number/5551234 has segments [call_number, 5551234], so
			// call_number becomes 5551234.
			if (uri.getPathSegments().size() > 1) {
				call_number = uri.getLastPathSegment();
			}

			result = handleIncomingCallNotify(call_number);
			break;
		default:
			throw new UnsupportedOperationException("not support uri=" + uri);
		}
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int result = 0;
		int baseCode = URI_MATCHER.match(uri);
		SQLiteDatabase db = mAutoRecordDBHelper == null ? null : mAutoRecordDBHelper.getWritableDatabase();
		if (db == null) {
			return result;
		}
		switch (baseCode) {
		case AUTORECORD_FAMILY:
			result = db.update(
					AutoRecordDatabase.TableAutoRecordNumber.TABLE_NAME,
					values, selection, selectionArgs);
			// Observers are notified whatever the number of rows changed.
			getContext().getContentResolver().notifyChange(uri, null);
			break;
		default:
			throw new UnsupportedOperationException("not support uri=" + uri);
		}
		return result;
	}

	@Override
	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		ContentProviderResult[] results = null;

		// Without a database, nothing is applied and an empty result array is returned.
		if (mAutoRecordDBHelper == null) {
			return new ContentProviderResult[0];
		}
		SQLiteDatabase db = mAutoRecordDBHelper.getWritableDatabase();
		// super.applyBatch dispatches each operation to this provider's insert, update or delete;
		// if one throws, setTransactionSuccessful is skipped, and endTransaction rolls every
		// change back before the exception reaches the caller.
		db.beginTransaction();
		try {
			results = super.applyBatch(operations);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return results;
	}

	// answers whether a call from this number is recorded automatically
	private Cursor handleIncomingCallNotify(String callingNumber) {
		Log.i(TAG, "callingNumber is " + callingNumber);
		Cursor cursor = null;
		// A null or empty number yields a null cursor instead of a result row.
		if (TextUtils.isEmpty(callingNumber)) {
			return cursor;
		}
		// Each row holds an int under the column result.
		cursor = new MatrixCursor(QUERY_COLUMNS);
		// When the feature is unsupported or the service switch is off, a 0 row is added first,
		// and the check below still appends its own row.
		if (!IdeafriendAdapterManager.getFeatureAdapter().isAutoRecordingInCallSupported(mContext)
				|| !AutoRecordSuperHelper.isAutoRecordServiceEnabled(mContext)){
			((MatrixCursor) cursor).addRow(new Object[] { 0 });
		}
		// Adds 1 when the saved mode selects this number and 0 otherwise, using the mode rules in
		// AutoRecordSuperHelper.checkAutoRecordCall.
		if (AutoRecordSuperHelper.checkAutoRecordCall(getContext(), callingNumber)) {
			((MatrixCursor) cursor).addRow(new Object[] { 1 });
		} 
		else {
			((MatrixCursor) cursor).addRow(new Object[] { 0 });
		}
		return cursor;
	}
}
