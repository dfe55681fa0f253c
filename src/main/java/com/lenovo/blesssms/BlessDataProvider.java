/*
 * Serves two SQLite tables, bless messages and message types, through one content authority. A
 * static matcher turns each URI into an integer code, and each query, insert, update and delete
 * method maps that code to a table. onCreate only builds the open helper; the database file is
 * opened on the first getReadableDatabase or getWritableDatabase call. Row-id URIs are handled by
 * query alone. Writes notify the URI they were given, while query cursors watch the authority
 * root.
 */
package com.lenovo.blesssms;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.io.File;

public class BlessDataProvider extends ContentProvider {
	public static final String AUTHORITY = "blesssms_authority";

	/**
	 * Root URI that every query cursor registers for change notifications.
	 */
	public final static Uri AUTHORITY_URI = Uri
			.parse("content://" + AUTHORITY);
	public static final String mPath = "item";
	public static final String mPathType = "itemType";

	public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI,
			mPath);

	public static final Uri CONTENT_URI_TYPE = Uri.withAppendedPath(
			AUTHORITY_URI, mPathType);

	/**
	 * Column names shared by both tables; the type table uses only _id, type and typeName.
	 */
	public static class DataMsgItem {

		public static final String _ID = ("_id");

		public static final String DATA_TYPE_INDEX = ("type");

		public static final String DATA_TYPE_NAME = ("typeName");

		public static final String DATA_BODY = ("msgBody");

		public static final String DATA_DEFAULT = ("default_values");
	}

	// Org data message
	static final String TABLE_BLESS_MSG = ("table_blessmsg");
	// order data message type
	static final String TABLE_BLESS_MSG_TYPE = ("table_blessmsg_type");

	/**
	 * Each table has a collection code and a row-id code, and the two tables use separate ranges
	 * so the switch cases never collide.
	 */
	static final int data_msg = 1;
	static final int data_msg_id = 2;

	static final int data_msg_type = 11;
	static final int data_msg_type_id = 12;

	static final UriMatcher URI_MATCHER;

	static {
		// Any URI not registered below matches as NO_MATCH and so lands in the default or else
		// branches.
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(AUTHORITY, mPath, data_msg);
		// The "#" wildcard matches one numeric segment, so ".../item/3" gives data_msg_id while
		// ".../item" gives data_msg.
		URI_MATCHER.addURI(AUTHORITY, mPath + "/#", data_msg_id);

		URI_MATCHER.addURI(AUTHORITY, mPathType, data_msg_type);
		URI_MATCHER.addURI(AUTHORITY, mPathType + "/#", data_msg_type_id);
	}

	static class MsgDatabaseHelper extends SQLiteOpenHelper {

		static final String DATABASE_NAME = "blessmsg.db";

		/**
		 * Raising this number makes onUpgrade run on databases created with an older version.
		 */
		static final int DATABASE_VERSION = 2;

		/**
		 * Builds the absolute path of blessmsg.db inside the app's external files directory.
		 */
		static String getFullDatabaseName(Context context) {
			File filesDir = context.getExternalFilesDir(null);
			return new File(filesDir, DATABASE_NAME).getAbsolutePath();
		}

		public MsgDatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_BLESS_MSG + "(" + DataMsgItem._ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ DataMsgItem.DATA_TYPE_INDEX + " INTEGER,"
					+ DataMsgItem.DATA_TYPE_NAME + " TEXT,"
					+ DataMsgItem.DATA_BODY + " TEXT,"
					+ DataMsgItem.DATA_DEFAULT + " INTEGER" + ");");

			db.execSQL("CREATE TABLE " + TABLE_BLESS_MSG_TYPE + "(" + DataMsgItem._ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ DataMsgItem.DATA_TYPE_INDEX + " INTEGER,"
					+ DataMsgItem.DATA_TYPE_NAME + " TEXT" + ");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// A database still at version 1 loses both tables and all their rows and is rebuilt
			// from onCreate; later versions are left untouched.
			if(oldVersion < 2){
				db.execSQL("DROP TABLE " + TABLE_BLESS_MSG);
				db.execSQL("DROP TABLE " + TABLE_BLESS_MSG_TYPE);
				onCreate(db);
			}
		}

	}

	/**
	 * Created in onCreate; every data method dereferences it.
	 */
	MsgDatabaseHelper mOpenHelper;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int ret = 0;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		if (null == db) {
			return 0;
		}

		// Only collection URIs delete here; row-id URIs and unknown URIs return -1 instead of
		// throwing.
		int index = URI_MATCHER.match(uri);
		if (index == data_msg) {
			ret = db.delete(TABLE_BLESS_MSG, selection, selectionArgs);
		} else if (index == data_msg_type) {
			ret = db.delete(TABLE_BLESS_MSG_TYPE, selection, selectionArgs);
		} else {
			ret = -1;
		}

		// Observers are notified only when rows were actually removed, so results of 0 and -1 stay
		// silent.
		if (ret > 0) {
			getContext().getContentResolver().notifyChange(uri, null, false);
		}
		return ret;
	}

	@Override
	public String getType(Uri uri) {
		// Returns null for every URI, so no MIME type is reported.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri url = null;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		if (null == db) {
			return url;
		}

		long index = -1;
		int ret = URI_MATCHER.match(uri);
		switch (ret) {
		case data_msg: {
			try {
				// Passing _ID as the null-column hack lets empty values still insert a row with an
				// auto-assigned id.
				index = db.insert(TABLE_BLESS_MSG, DataMsgItem._ID, values);
			} catch (Throwable e) {
				index = -1;
			}
			break;
		}
		case data_msg_type: {
			try {
				index = db.insert(TABLE_BLESS_MSG_TYPE, DataMsgItem._ID,
						values);
			} catch (Throwable e) {
				index = -1;
			}
			break;
		}
		default: {
			// Row-id URIs also reach this branch, so inserting at ".../item/3" throws.
			throw new UnsupportedOperationException("Unknown insert URI " + uri);
		}
		}

		if (index >= 0) {
			// For example, row id 5 inserted at ".../item" yields ".../item/5", and that row URI
			// is the one notified.
			Uri noteUri = ContentUris.withAppendedId(uri, index);
			url = noteUri;
			getContext().getContentResolver().notifyChange(url, null, false);
		}

		return url;
	}

	@Override
	public boolean onCreate() {
		// The guard keeps one helper if onCreate is called again.
		if (mOpenHelper == null) {
			mOpenHelper = new MsgDatabaseHelper(getContext());
		}
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		if (null == db) {
			return c;
		}
		int index = URI_MATCHER.match(uri);
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		switch (index) {
		case data_msg:
		// The id from a row URI is added to the selection, so ".../item/3" reads only that row.
		case data_msg_id: {
			queryBuilder.setTables(TABLE_BLESS_MSG);
			if (index == data_msg_id) {
				// parseId reads the last path segment, and the resulting "_id=3" clause is ANDed
				// with the caller's selection.
				queryBuilder.appendWhere(DataMsgItem._ID + "=" + ContentUris.parseId(uri));
			}
			break;
		}
		case data_msg_type:
		case data_msg_type_id: {
			queryBuilder.setTables(TABLE_BLESS_MSG_TYPE);
			if (index == data_msg_type_id) {
				queryBuilder.appendWhere(DataMsgItem._ID + "=" + ContentUris.parseId(uri));
			}
			break;
		}
		default:
			throw new UnsupportedOperationException("Unknown URL "
					+ uri.toString());
		}
		try {
			// No grouping, having or limit clause is applied.
			c = queryBuilder.query(db, projection, selection, selectionArgs,
					null, null, sortOrder, null);
			c.setNotificationUri(getContext().getContentResolver(),
					BlessDataProvider.AUTHORITY_URI);
		} catch (Throwable e) {
			// Any query failure is hidden from the caller, who receives null.
			c = null;
		}

		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int ret = 0;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		if (null == db) {
			return ret;
		}
		int index = URI_MATCHER.match(uri);
		// Row-id and unknown URIs fall through, leaving 0 with no exception.
		if (index == data_msg) {
			ret = db.update(TABLE_BLESS_MSG, values, selection, selectionArgs);
		} else if (index == data_msg_type) {
			ret = db.update(TABLE_BLESS_MSG_TYPE, values, selection, selectionArgs);
		}
		if (ret > 0) {
			// Uses the two-argument form, whereas delete and insert pass false for the sync flag.
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return ret;
	}

}
