/*
 * Opens the app's "feedback" SQLite database once and shares the writable handle through static
 * state. Every other database class reaches it through db(). init must run before any db() call,
 * because db() returns null until then. onCreate builds the user, permission, topic and vote
 * tables. onUpgrade applies schema steps by version threshold.
 */
package com.lenovo.feedback.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lenovo.feedback.util.LogUtil;

public class DbHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "feedback";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs.
	 */
	public static int mVersion = 7;
	public static final String TABLE_USER = "user";
	public static final String TABLE_PERMISSION = "permission";

	private static SQLiteDatabase db;
	
	public static Context sContext;

	/**
	 * It is synchronized and guarded by the null check, so only the first call opens the database
	 * and stores the context. Later calls, even with a different context, do nothing.
	 */
	public synchronized static void init(Context context) {
		if (db == null) {
			DbHelper helper = new DbHelper(context);
			db = helper.getWritableDatabase();
			sContext = context;
		}
	}
	
	public static SQLiteDatabase db() {
		return db;
	}

	private DbHelper(Context context) {
		super(context, DB_NAME, null, mVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createUserTable(db);
		createPermissionTable(db);
		FeedBackTopicDB.creatTopicTable(db);
		FeedBackTopicDB.creatVoteTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion < 2){
			upgradeUserTable2(db);
			createPermissionTable(db);
		}
		
		if(oldVersion < 5){
			upgradeTopicTable5(db);
			FeedBackTopicDB.creatTopicTable(db);
		}
		
		if(oldVersion < 6){
			upgradeTopicTable6(db);
		}
		
		if(oldVersion < 7){
			FeedBackTopicDB.creatVoteTable(db);
		}
	}
	
	private void createUserTable(SQLiteDatabase db) {
		try {
			// The at column is an INTEGER PRIMARY KEY, so SQLite fills it as the row id when it is
			// not given.
			final String sql = "CREATE TABLE " + TABLE_USER + "("
					+ UserField.AT + " INTEGER PRIMARY KEY,"
					+ UserField.USERID + " VARCHAR(" + 32 + "),"
					+ UserField.NAME + " VARCHAR(" + 32 + "),"
					+ UserField.TOKEN + " VARCHAR(" + 64 + "),"
					+ UserField.PHONE + " VARCHAR(" + 32 + "),"
					+ UserField.EMAIL + " VARCHAR(" + 64 + "),"
					+ UserField.PERMISSION + " VARCHAR(" + 32 +"),"
					+ UserField.VERSION + " VARCHAR(" + 4 + ")" + ");";

			db.execSQL(sql);
		} catch (Exception e) {
			LogUtil.error(getClass(), "createUserTable", e);
		}
	}

	/**
	 * Both ALTERs share one try block, so if the first one fails, the VERSION column is not added.
	 */
	private void upgradeUserTable2(SQLiteDatabase db) {
		try {
			String sql = "ALTER TABLE " + TABLE_USER + " ADD COLUMN "
					+ UserField.PERMISSION + " VARCHAR(" + 32 + ")";

			db.execSQL(sql);

			sql = "ALTER TABLE " + TABLE_USER + " ADD COLUMN "
					+ UserField.VERSION + " VARCHAR(" + 4 + ")";

			db.execSQL(sql);
			
		} catch (Exception e) {
			LogUtil.error(getClass(), "upgradeUserTable2", e);
		}
	}
	private void upgradeTopicTable5(SQLiteDatabase db) {
		try {
			final String sql = "ALTER TABLE "+FeedBackTopicDB.TABLE_TOPIC+" ADD COLUMN "
					+ FeedBackTopicDB.voteSelf+ " INTEGER";
			db.execSQL(sql);
		} catch (Exception e) {
			LogUtil.error(getClass(), "upgradeTopicTable5", e);
		}
	}
	
	private void upgradeTopicTable6(SQLiteDatabase db) {
		try {
			final String sql = "ALTER TABLE "+FeedBackTopicDB.TABLE_TOPIC+" ADD COLUMN "
					+ FeedBackTopicDB.belong+ " INTEGER";
			db.execSQL(sql);
		} catch (Exception e) {
			LogUtil.error(getClass(), "upgradeTopicTable6", e);
		}
	}

	
	private void createPermissionTable(SQLiteDatabase db) {
		try {
			final String sql = "CREATE TABLE " + TABLE_PERMISSION 
					+ "(" + PermissionField.PERMISSION + " VARCHAR(" + 4 + ")," 
					+ PermissionField.NAME + " VARCHAR(" + 32 + ")," 
					+ PermissionField.INTRODUCE + " VARCHAR(" + 64 + ")" 
					+ ");";

			db.execSQL(sql);
		} catch (Exception e) {
			LogUtil.error(getClass(), "createPermissionTable", e);
		}
	}
	
	/**
	 * These are the column names of the user table. PERMISSION and VERSION exist only from schema
	 * version 2.
	 */
	public static class UserField {
		public static final String AT = "at";
		public static final String USERID = "userid";
		public static final String NAME = "name";
		public static final String TOKEN = "token";
		public static final String PHONE = "phone";
		public static final String EMAIL = "email";
		public static final String PERMISSION = "permission";
		public static final String VERSION = "version";
	}
	
	public static class PermissionField {
		public static final String PERMISSION = "permission";
		public static final String NAME = "name";
		public static final String INTRODUCE = "introduce";
	}
}
