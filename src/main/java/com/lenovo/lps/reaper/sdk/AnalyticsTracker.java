package com.lenovo.lps.reaper.sdk;

import java.util.UUID;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.j.ReaperLog;

/**
 * Entry point of the reaper analytics SDK. After initialize(context) it records every event,
 * page, session and user action it is given as a row of the SDK's EVENT table (database
 * "reaper.db"); before initialize, and after unInitialize, calls are dropped. sendType(prio)
 * hands the rows of that priority on for upload: there is no upload server here, so they stay
 * stored and are only counted. The table has the columns of the SDK's db.EventDao that these
 * calls fill; EventDao itself stays out of the build (its greenDAO Properties, its entities and
 * the SDK core it calls are missing).
 */
public class AnalyticsTracker {

	private static final String TAG = "AnalyticsTracker";
	public static final String DB_NAME = "reaper.db";
	public static final String TABLENAME = "EVENT";

	/** Categories of the rows that are not custom events. */
	public static final String CATEGORY_SESSION = "__SESSION__";
	public static final String CATEGORY_PAGE = "__PAGE__";
	public static final String CATEGORY_USER_ACTION = "__USER_ACTION__";

	/**
	 * Eager singleton. Every method that touches mStore, mContext or the version fields is
	 * synchronized on this one instance.
	 */
	private static final AnalyticsTracker sInstance = new AnalyticsTracker();

	private Context mContext;
	private StoreHelper mStore;
	private int mVersionCode;
	private String mVersionName;

	private AnalyticsTracker() {
	}

	public static AnalyticsTracker getInstance() {
		return sInstance;
	}

	public synchronized void initialize(Context context) {
		// A second initialize while the store is open changes nothing: the first context and
		// version stay.
		if (mStore != null) {
			return;
		}
		// Keeps the application context so the singleton holds no Activity. It falls back to the
		// given context when that has none.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// If the package lookup fails, the version code stays 0 and the name null, and
		// initialization still completes.
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			mVersionCode = info.versionCode;
			mVersionName = info.versionName;
		} catch (Exception e) {
			ReaperLog.error(TAG, e.getMessage(), e);
		}
		mStore = new StoreHelper(mContext);
	}

	/** Closes the store; with sendNow the stored rows are handed on first. */
	public synchronized void unInitialize(boolean sendNow) {
		if (mStore == null) {
			return;
		}
		// This must come before close: once mStore is null, sendType returns 0.
		if (sendNow) {
			sendType(0);
		}
		mStore.close();
		mStore = null;
	}

	public synchronized boolean isInitialized() {
		return mStore != null;
	}

	public void trackEvent(String category, String action, String label, int value) {
		trackEvent(category, action, label, value, null);
	}

	public void trackEvent(String category, String action, String label, int value, ParamMap params) {
		// Only category and action are required. Label may be null and params is optional.
		if (category == null || category.length() == 0 || action == null || action.length() == 0) {
			ReaperLog.warn(TAG, "category and action of an event should not be null or empty.");
			return;
		}
		save(category, action, label, value, params);
	}

	public void trackResume(Context context) {
		// The label is the context's class name, so the resume and pause of one screen share a
		// label.
		save(CATEGORY_SESSION, "resume", context.getClass().getName(), 0, null);
	}

	public void trackPause(Context context) {
		save(CATEGORY_SESSION, "pause", context.getClass().getName(), 0, null);
	}

	public void trackPageResume(String pkg, String pageName) {
		// The label joins both parts with '/': pkg "a" and page "b" give "a/b". A null part is
		// written as "null".
		save(CATEGORY_PAGE, "resume", pkg + "/" + pageName, 0, null);
	}

	public void trackPagePause(String pkg, String pageName) {
		save(CATEGORY_PAGE, "pause", pkg + "/" + pageName, 0, null);
	}

	public void trackUserAction(String userActionButton, String pageName) {
		save(CATEGORY_USER_ACTION, userActionButton, pageName, 0, null);
	}

	/** Hands on the stored rows of priority prio; returns how many there are. */
	public synchronized long sendType(int prio) {
		if (mStore == null) {
			return 0;
		}
		// This only counts. No row is deleted or marked, so the same rows are counted again on the
		// next call.
		long count = DatabaseUtils.queryNumEntries(mStore.getReadableDatabase(), TABLENAME,
				"PRIO=?", new String[] { String.valueOf(prio) });
		ReaperLog.debug(TAG, "sendType " + prio + ": " + count + " events wait for upload, no upload server.");
		return count;
	}

	/**
	 * Synchronized with unInitialize, so an insert never runs against a store that is being
	 * closed.
	 */
	private synchronized void save(String category, String action, String label, int value, ParamMap params) {
		if (mStore == null) {
			ReaperLog.warn(TAG, "not initialized, dropped: " + category + "/" + action);
			return;
		}
		ContentValues values = new ContentValues();
		// The primary key is a random UUID, so two events in the same millisecond get distinct
		// keys.
		values.put("ID", UUID.randomUUID().toString());
		values.put("PKG", mContext.getPackageName());
		values.put("CATEGORY", category);
		values.put("ACTION", action);
		values.put("LABEL", label);
		// The VALUE column is REAL: an int 3 is stored as 3.0.
		values.put("VALUE", (double) value);
		values.put("EVENT_TIME", System.currentTimeMillis());
		values.put("APP_VERSION_CODE", mVersionCode);
		values.put("APP_VERSION_NAME", mVersionName);
		// Every row is written with priority 0, so sendType(0) counts them all and any other
		// priority counts 0.
		values.put("PRIO", 0);
		values.put("PARAMMAP", params == null ? null : params.toString());
		// A failure to open or write the database is logged and the event is dropped. The caller
		// gets no exception.
		try {
			mStore.getWritableDatabase().insert(TABLENAME, null, values);
		} catch (Exception e) {
			ReaperLog.error(TAG, e.getMessage(), e);
		}
	}

	/** The context given to initialize, or null before it. */
	public synchronized Context getContext() {
		return mContext;
	}

	/**
	 * The database file is opened on the first getReadableDatabase or getWritableDatabase call,
	 * not here.
	 */
	private static class StoreHelper extends SQLiteOpenHelper {
		StoreHelper(Context context) {
			// Schema version 1. Raising it would run the empty onUpgrade and leave the table as it
			// is.
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS '" + TABLENAME + "' ("
					+ "'ID' TEXT PRIMARY KEY ,"
					+ "'PKG' TEXT,"
					+ "'CATEGORY' TEXT,"
					+ "'ACTION' TEXT,"
					+ "'LABEL' TEXT,"
					+ "'VALUE' REAL,"
					+ "'EVENT_TIME' INTEGER,"
					+ "'APP_VERSION_CODE' INTEGER,"
					+ "'APP_VERSION_NAME' TEXT,"
					+ "'PRIO' INTEGER,"
					+ "'PARAMMAP' TEXT"
					+ ");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
