/*
 * Serves the schsms table of ScheduleDBHelper as a content provider: query, insert, update and
 * delete run directly against the database, and the incoming URI is not consulted except that
 * insert appends the new row id to it. Writes notify the schedule content URI, which lets
 * observers such as the scheduled-message cache rebuild.
 */
package com.lenovo.ideafriend.mms.lenovo.schedule;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class ScheduledMsgProvider extends ContentProvider {
    
    private static final UriMatcher URI_MATCHER = new UriMatcher(-1);
	
	public static final String AUTHORITY = "com.lenovo.ideafriend.provider.schedule";
	
	private static final int SCHEUDLE = 0;
	
	private SQLiteOpenHelper mOpenHelper;

	static {
		
		// Maps the "schedule" path under this authority to code 0.
		URI_MATCHER.addURI(AUTHORITY, "schedule", SCHEUDLE);
	}
	
	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String where, String[] args) {
		int count = 0;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		if (db == null) {
			return 0;
		}
		count = db.delete("schsms", where, args);
		// The notification is sent even when no row was deleted.
		getContext().getContentResolver().notifyChange(
		        ScheduleDBHelper.ScheduleSms.CONTENT_URI, null);
		return count;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri insertedUri = null;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		if (db != null) {
			long id = db.insert("schsms", null, values);
			// SQLiteDatabase.insert returns -1 on failure, so a failed insert returns null and
			// sends no notification; id 5 returns the request URI with "/5" appended.
			if (id > 0) {
				getContext().getContentResolver().notifyChange(
				        ScheduleDBHelper.ScheduleSms.CONTENT_URI, null);
				insertedUri = Uri.withAppendedPath(uri, String.valueOf(id));
			}
		}
		return insertedUri;
	}

	@Override
	public boolean onCreate() {
		if (mOpenHelper == null) {
			// The helper is created once, here; the other methods use it without a null check.
			mOpenHelper = new ScheduleDBHelper(getContext());
		}
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] proj, String where,
			String[] selection, String sort) {
		Cursor cur = null;
		// Opens the writable database even for reads, which may create or upgrade it on first use.
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		if (db != null) {
			cur = db.query("schsms", proj, where,
					selection, null, null, sort);
		}
		return cur;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] selection) {
		int count = 0;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		if (db == null) {
			return 0;
		}
		count = db.update("schsms", values, where,
				selection);
		// As with delete, observers are notified whether or not any row changed.
		getContext().getContentResolver().notifyChange(
		        ScheduleDBHelper.ScheduleSms.CONTENT_URI, null);
		return count;
	}
}
